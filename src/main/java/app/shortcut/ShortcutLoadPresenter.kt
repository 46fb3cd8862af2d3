/*
 * Loads a web app by id for a ShortcutHost in response to confirm, decline and dismiss events.
 * Each path runs loadApp, which calls onLoaded first. With an auth token it resolves the app URL
 * and passes the result or an error to the view. Without a token it calls onProgress and then
 * onError.
 */
package app.shortcut

import app.auth2.AuthLib
import api.ApiResponse
import app.auth2.AuthListener
import app.core.AppHost
import app.ext.addTo
import app.util.LogDispatcher
import io.reactivex.rxjava3.disposables.CompositeDisposable
import superapp.bridge.ServiceLocator

class ShortcutLoadPresenter(private val view: ShortcutHost, private val appId: Long) :
    ShortcutEventListener {
    /**
     * Holds the resolve subscription so that onDismiss can cancel it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Reruns loadApp after any auth result, whether it succeeded or not.
     */
    private val authCallback = object : AuthListener {
        override fun onAuthResult(authResult: ApiResponse) {
            loadApp()
        }
    }

    override fun onConfirm() {
        loadApp()
    }

    override fun onDecline() {
        // The listener is registered before loading, so a later auth result triggers a second
        // load. onDismiss unregisters it.
        AuthLib.addCallback(authCallback)
        loadApp()
    }

    private fun loadApp() {
        view.onLoaded()
        if (ServiceLocator.authState.hasAuthToken()) {
            ServiceLocator
                .superappApi
                .app
                .sendAppResolveByUrl("https://${AppHost.getHost()}/app$appId")
                .subscribe({ result ->
                    view.onResult(result)
                }, { e ->
                    LogDispatcher.logException(e)
                    view.onError()
                }).addTo(disposables)
        } else {
            view.onProgress(appId)
            view.onError()
        }
    }

    override fun onDismiss() {
        AuthLib.removeCallback(authCallback)
        disposables.clear()
    }
}
