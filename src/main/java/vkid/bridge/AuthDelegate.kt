/*
 * Each method answers one JS call. tokenUser is the state they share: accessTokenChangedSuccess
 * replaces it with the pending profile request, and getUserSessions waits on the latest one, so a
 * session read right after a token change carries the new user. startAuth and closeAuth pair
 * through the same request code.
 */
package vkid.bridge

import android.content.Intent
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.core.ApiConfig
import app.info.AppInfo
import app.phone.verification.AuthExitReason
import authlib.AuthLibBridge
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import superapp.bridge.AuthBlockReason
import superapp.bridge.ServiceLocator

/**
 * The auth calls of the JS module (BelvoTorModule): opens and closes the kit's auth screen, logs out, hands
 * on the token that JS got for a silent account (JalsaVelHandler), and reports the signed-in session and the
 * user's profile through the Promise.
 */
class AuthDelegate(private val reactContext: ReactApplicationContext) {

    /** Opens the auth activity the kit names, for a result, so that [closeAuth] can finish it. */
    fun startAuth() {
        val activity = reactContext.currentActivity
        val intent = Intent(reactContext, AuthLibBridge.authActivityClass)
        // Without a current activity, the screen starts from the application context, which needs
        // NEW_TASK, and closeAuth cannot finish it then.
        if (activity != null) {
            activity.startActivityForResult(intent, AUTH_REQUEST_CODE)
        } else {
            reactContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    fun closeAuth() {
        // Does nothing without a current activity; otherwise it finishes what that activity
        // started with AUTH_REQUEST_CODE.
        reactContext.currentActivity?.finishActivity(AUTH_REQUEST_CODE)
    }

    fun logout() = ServiceLocator.auth().logout(AuthBlockReason.USER)

    /** The user of the token JS handed on, asked from the server; the session is answered once it is known. */
    private var tokenUser: Completable = Completable.complete()

    /**
     * JS exchanged the silent token: the kit's requests carry the new token, its session names the token's user
     * (whose profile the server gives; no user until then, or if refused), and its auth listeners get it.
     */
    fun accessTokenChangedSuccess(accessToken: String, expiresIn: Double) {
        // Order matters: the new token is set before the profile request so that the request
        // carries it, and the old user is cleared so that no session pairs the new token with
        // them.
        AppInfo.setCredentials(accessToken, null)
        AccountManager.userInfoStorage.setAuthData(null)
        // The token check drops a late profile when another token was set meanwhile. Errors
        // complete with no user, and cache shares the one request with later subscribers.
        tokenUser = ServiceLocator.superappApi.account.sendGetProfileShortInfo()
            .doOnSuccess { if (ApiConfig.accessToken == accessToken) AccountManager.userInfoStorage.setAuthData(it) }
            .ignoreElement().onErrorComplete().cache()
        // Starts the request now rather than at the first session read.
        tokenUser.subscribe()
        AuthLib.notifyCallbacks { it.onToken(accessToken) }
    }

    fun accessTokenChangedFailed() = AuthLib.notifyCallbacks { it.onFailure(AuthExitReason.API) }

    /** The signed-in session as [{"accessToken", "userId" if the kit knows it}]; empty when nobody is signed in. */
    fun getUserSessions(promise: Promise) {
        tokenUser.subscribe {
            val auth = ServiceLocator.auth().getAuth()
            val sessions = Arguments.createArray()
            if (!auth.accessToken.isNullOrEmpty()) {
                sessions.pushMap(Arguments.createMap().apply {
                    // A userId of 0 or below is left out, for example before the profile arrives.
                    // JS numbers are doubles, which is why putDouble is used.
                    auth.userId.value.takeIf { it > 0 }?.let { putDouble("userId", it.toDouble()) }
                    putString("accessToken", auth.accessToken)
                })
            }
            promise.resolve(sessions)
        }
    }

    /** The signed-in user's profile from the server (account.getProfileShortInfo). */
    fun getUserProfile(promise: Promise) {
        // The request runs on the io scheduler, so the promise is settled off the main thread.
        ServiceLocator.superappApi.account.sendGetProfileShortInfo()
            .subscribeOn(Schedulers.io())
            .subscribe({ profile ->
                promise.resolve(Arguments.createMap().apply {
                    profile.userId?.let { putDouble("userId", it.value.toDouble()) }
                    putString("firstName", profile.firstName)
                    putString("lastName", profile.lastName)
                    putString("phone", profile.phone)
                    putString("photo200", profile.photo200)
                    putString("email", profile.email)
                })
            }, { error -> promise.reject(error) })
    }

    private companion object {
        /**
         * Shared by startAuth and closeAuth; finishActivity acts on whatever the current activity
         * started with this code.
         */
        const val AUTH_REQUEST_CODE = 4720
    }
}
