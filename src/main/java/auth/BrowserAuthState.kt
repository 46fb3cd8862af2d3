package auth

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

    companion object {
        /** The permissions of app [appId], from the server. */
        fun fetchPermissions(appId: Long): Observable<AppPermissions> =
            ServiceLocator.getComponents().tabs.loadNameInfo(appId)
    }
}
