/*
 * Opens legal pages by sending every page through overridable hooks to one private open.
 */
package legal

import android.content.Context
import android.net.Uri
import superapp.bridge.ServiceLocator

/**
 * Opens an app's legal pages (terms, privacy policy, user agreement, licence) through the host's
 * link opener; subclasses hear of each page opened.
 */
open class LegalInfoOpenerBase(private val context: Context) {

    private var termsLink: String? = null
    private var privacyLink: String? = null

    /**
     * Either link may be null, and each call replaces both.
     */
    fun setLinks(termsLink: String?, privacyLink: String?) {
        this.termsLink = termsLink
        this.privacyLink = privacyLink
    }

    /** Opens the terms set with setLinks; nothing when there are none. */
    fun openTerms() {
        // A null or empty link opens nothing; otherwise the hook runs, so a subclass sees the
        // parsed Uri.
        termsLink?.takeIf { it.isNotEmpty() }?.let { onTermsClicked(Uri.parse(it)) }
    }

    fun openPrivacyPolicy() {
        privacyLink?.takeIf { it.isNotEmpty() }?.let { onPrivacyPolicyClicked(Uri.parse(it)) }
    }

    /**
     * An override that does not call super skips opening the page.
     */
    open fun onTermsClicked(uri: Uri) = open(uri)

    open fun onPrivacyPolicyClicked(uri: Uri) = open(uri)

    /**
     * The user agreement and licence have no stored link; callers pass the Uri themselves.
     */
    open fun onUserAgreementClicked(uri: Uri) = open(uri)

    open fun onLicenseClicked(uri: Uri) = open(uri)

    /**
     * Every hook ends here, using the link opener from ServiceLocator and the context given at
     * construction.
     */
    private fun open(uri: Uri) {
        ServiceLocator.getLinkOpener().openUri(context, uri)
    }
}
