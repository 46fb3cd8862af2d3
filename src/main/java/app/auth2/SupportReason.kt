/*
 * Builds the support page address for a host and tells the router whether the reason is external.
 */
package app.auth2

import android.net.Uri

/**
 * Why the support page opens (AuthFlowRouter.onSupportRequired); an external reason opens the
 * support link through the support bridge instead of the kit's page.
 */
class SupportReason(val isExternal: Boolean = false) {

    /**
     * The support page on [host].
     */
    fun getUri(host: String): Uri = Uri.Builder().scheme("https").authority(host).appendPath("support").build()

    companion object {
        // Uses a default reason, which is not external, on the AccountManager UI host. The result
        // has scheme https, the host as authority and the single path segment "support".
        fun supportLink(): String = SupportReason().getUri(AccountManager.vkUiHost).toString()
    }
}
