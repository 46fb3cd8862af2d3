/*
 * Describes where a mini-app's permissions live while it runs. Callers observe them, ask for the
 * command that handles a request kind, and release them at the end. The companion loads them from
 * the server through the service locator on each call.
 */
package auth

import app.access.BaseAccessFeature
import app.model.AppPermissions
import io.reactivex.rxjava3.core.Observable
import superapp.bridge.ServiceLocator

/**
 * The permissions a mini-app holds, as the browser keeps them while the app is open.
 */
interface BrowserAuthState {
    fun observePermissions(): Observable<AppPermissions>

    /** Lets go of the held permissions. */
    fun release()

    /** The browser command that handles [type], null when the browser has none for it. */
    fun getHandler(type: AuthFieldType): BaseAccessFeature?

    companion object {
        /** The permissions of app [appId], from the server. */
        fun fetchPermissions(appId: Long): Observable<AppPermissions> =
            ServiceLocator.getComponents().tabs.loadNameInfo(appId)
    }
}
