/*
 * Matches a URI against the app schemes and AuthActivityArgs.domain, ignoring case.
 */
package device

import android.net.Uri
import app.core.AuthActivityArgs

/**
 * Which links the kit opens itself: web links to its domain or a subdomain of it, and its app
 * schemes.
 */
object UrlChecker {

    private val APP_SCHEMES = setOf("vkontakte", "vk")

    fun isSupported(uri: Uri): Boolean {
        // A URI without a scheme is rejected.
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme in APP_SCHEMES) return true
        val host = uri.host?.lowercase() ?: return false
        val domain = AuthActivityArgs.domain.lowercase()
        // The leading dot stops look-alike hosts: with domain vk.com, m.vk.com passes but
        // notvk.com does not.
        return (scheme == "http" || scheme == "https") && (host == domain || host.endsWith(".$domain"))
    }
}
