/*
 * Collects up to three optional query values and appends them to a base URI chosen from the target
 * string. Values stay on the builder after build, so a reused builder repeats them.
 */
package oauth2

import android.net.Uri

/**
 * Builds the URI that opens the external ID app's auth: the attempt's uuid, where to return, and
 * the optional payload. [build] takes either the app's URL template from its config or, for an ID
 * app found by package, the package name, which is then the URI's scheme ("<package>://auth").
 */
class ExternalAuthRequestBuilder {

    private var uuid: String? = null
    private var redirectUrl: String? = null
    private var payload: String? = null

    fun setUuid(uuid: String) = apply { this.uuid = uuid }

    fun setRedirectUrl(redirectUrl: String) = apply { this.redirectUrl = redirectUrl }

    fun setPayload(payload: String) = apply { this.payload = payload }

    fun build(target: String): Uri {
        val base = if (target.contains("://")) Uri.parse(target) else Uri.parse("$target://auth")
        return base.buildUpon().apply {
            uuid?.let { appendQueryParameter("uuid", it) }
            redirectUrl?.let { appendQueryParameter("redirect_uri", it) }
            payload?.let { appendQueryParameter("payload", it) }
        }.build()
    }
}
