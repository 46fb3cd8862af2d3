/*
 * load builds a ConsentData from a request. The icon and the scopes flag come from the request,
 * the link suppliers are called at once, and the scopes supplier is kept, not yet called, for the
 * view.
 */
package vkconsent

import auth.AppScope
import io.reactivex.rxjava3.core.Observable

/**
 * What a consent view shows: the app's name and icon, its scopes (when asked for) and the links to
 * its terms and privacy policy.
 */
class ConsentData(
    val name: String,
    val iconUrl: String?,
    val needScopesList: Boolean,
    val scopesProvider: () -> Observable<List<AppScope>>,
    val termsLink: String,
    val privacyLink: String,
    val isMaterialDesignEnabled: Boolean
) {
    /**
     * A later change to the links is not seen by an existing ConsentData; a new one must be
     * loaded.
     */
    companion object {
        /** The links are read once, here. */
        fun load(
            name: String,
            request: ConsentRequests.Request,
            vkConnectScopesProvider: () -> Observable<List<AppScope>>,
            termsLink: () -> String,
            privacyPolicyLink: () -> String,
            isMaterialDesignEnabled: Boolean
        ) = ConsentData(
            name, request.iconUrl, request.needScopesList, vkConnectScopesProvider,
            termsLink(), privacyPolicyLink(), isMaterialDesignEnabled
        )
    }
}
