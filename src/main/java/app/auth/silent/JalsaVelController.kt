/*
 * Runs a silent sign-in for one account and reports its stages to a Callback. authenticate picks
 * one of three routes. The first is the auth activity's own silent flow, whose result arrives
 * through an AuthLib listener; the second is a SilentAuthLauncher when an account type is set. The
 * third is this controller's flow, where startJalsaVel builds the request observable and
 * subscribeAuth runs it under a CompositeDisposable. A success stores the session, tells AuthLib's
 * listeners and the callback, and clears the provider app id recorded at the start, while
 * handleAuthError sorts each error by type into a message, a password request, a hand-off to
 * AuthLauncher or nothing.
 */
package app.auth.silent

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.auth3.AnalyticsParams
import api.ApiResponse
import auth.flow.AuthLauncher
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.auth2.AuthPhoneResult
import app.phone.verification.AuthExitReason
import app.auth2.VkExtendTokenManager
import app.auth.VkErrorMapper
import exceptions.AbortException
import api.ApiException
import exceptions.CancelException
import exceptions.CatalogBanner
import exceptions.FriendsUseApp
import app.ext.addTo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.IOException
import app.auth.AuthType
import launcher.SilentAuthContext
import launcher.SilentAuthLauncher
import login.AuthFlowBuilder
import app.auth.request.AuthRequest
import res.R
import jalsavel.AuthInfoItem

class JalsaVelController(private val activity: FragmentActivity, internal val callback: Callback) {

    /**
     * Created only when an error first falls to handleAuthError's last branch; its lambda argument
     * does nothing.
     */
    private val flowHandler by lazy { AuthLauncher(activity) { } }

    /**
     * Optional observer told of each error before handleAuthError sorts it; null until
     * setInternalCallback is called.
     */
    private var internalCallback: InternalCallback? = null

    private fun handleStart() {
        callback.onLoadingStarted()
    }

    private fun handleFinish() {
        callback.onLoadingFinished()
    }

    /**
     * The session is kept before any listener hears of the result, and the provider app id
     * recorded in authenticate is cleared last.
     */
    private fun handleAuthResult(authResult: ApiResponse) {
        AuthLib.keepSession(authResult)
        AuthLib.notifyCallbacks { it.onAuthResult(authResult) }
        callback.onAuthSuccess(authResult)

        AnalyticsParams.setProviderAppId(null)
    }

    private fun handleAuthError(authInfoItem: AuthInfoItem, authMetaInfo: AuthPhoneResult, disposable: CompositeDisposable, throwable: Throwable) {
        // Built for every error but used only as the custom action in the last branch.
        val retry = AuthErrorRetry(this, authInfoItem, authMetaInfo, disposable)

        internalCallback?.onError(throwable)

        when (throwable) {
            is ApiException -> {
                (throwable.cause as? IOException)?.also {
                    callback.showNetworkError(it, activity.getString(R.string.vk_auth_load_network_error))
                } ?: run {
                    callback.showErrorMessage(throwable.message ?: activity.getString(R.string.vk_auth_error))
                }
                callback.onFailureHandled()
            }
            is CatalogBanner -> {
                // The sign-in continues through PasswordRequestCallback, which holds the same
                // item, meta info and disposable; no failure is reported in this branch.
                val passwordCallback = PasswordRequestCallback(
                    jalsaVelInfo = authInfoItem,
                    owner = this,
                    authMetaInfo = authMetaInfo,
                    disposable = disposable
                )

                VkExtendTokenManager.requestPassword(activity, authInfoItem, passwordCallback)
            }
            is FriendsUseApp -> {
                /* ignore */
            }
            else -> {
                // AuthLauncher may resolve the error itself: a later success goes through
                // AuthResultHandler to callback.onAuthSuccess and an error through
                // AuthCancelHandler to onFailureHandled.
                val handleError = flowHandler.handleAuthError(
                    error = throwable,
                    authMetaInfo = authMetaInfo,
                    onSuccess = AuthResultHandler(this),
                    onError = AuthCancelHandler(this),
                    customAuthAction = retry
                )

                // False means AuthLauncher did not take the error, so the failure is reported with
                // the text VkErrorMapper derives from it.
                if (!handleError) {
                    callback.onFailureHandled()
                    callback.showError(throwable, VkErrorMapper.toVkError(activity, throwable).text)
                }
            }
        }

        // An ApiException tells whether the flow ends; cancel and abort errors keep it open
        if (if (throwable is ApiException) throwable.isFinishing else throwable !is CancelException && throwable !is AbortException) {
            // For example, a CatalogBanner is neither a cancel nor an abort, so the flow is
            // reported finished here even though a password request was just started.
            callback.onFlowFinished()
        }
    }

    internal fun subscribeAuth(authInfoItem: AuthInfoItem, observable: Observable<ApiResponse>, authMetaInfo: AuthPhoneResult, disposable: CompositeDisposable) {
        // A composite that is already disposed reports a failure and starts nothing.
        if (disposable.isDisposed) {
            callback.onFailureHandled()
            return
        }

        // The elvis covers the whole chain, so the loading start and finish hooks are attached
        // only when wrapObservable returns null; a wrapped observable gets no onLoadingStarted or
        // onLoadingFinished calls from here.
        val wrappedObservable = callback.wrapObservable(activity, observable) ?: observable
            .doOnSubscribe { handleStart() }
            .doFinally { handleFinish() }

        val subscription = wrappedObservable.subscribe(
            { result ->
                handleAuthResult(result)
            },
            { throwable ->
                handleAuthError(authInfoItem, authMetaInfo, disposable, throwable)
            }
        )

        // Adding the subscription to the caller's composite lets disposing that composite cancel
        // the request.
        subscription.addTo(disposable)
    }

    internal fun startJalsaVel(jalsaVelInfo: AuthInfoItem, authMetaInfo: AuthPhoneResult, disposable: CompositeDisposable) {
        val authRequest = AuthRequest.create()
        // Each start builds a fresh AuthRequest for the flow.
        val observable = AuthFlowBuilder.jalsaVel(activity, authRequest, jalsaVelInfo, authMetaInfo)

        subscribeAuth(jalsaVelInfo, observable, authMetaInfo, disposable)
    }

    fun setInternalCallback(internalCallback: InternalCallback) {
        this.internalCallback = internalCallback
    }

    /**
     * An outside service's account signs in through that service's silent flow in the auth
     * activity. Else, when an account type is already set, the launcher handles the request and no
     * provider app id is recorded.
     */
    fun authenticate(jalsaVelInfo: AuthInfoItem, authMetaInfo: AuthPhoneResult): Disposable =
        if (il.IdentityState.oAuthLauncher().authenticateSilently(activity, jalsaVelInfo)) {
            // This route returns a listener's disposable; no CompositeDisposable is created and no
            // provider app id is recorded.
            serviceAuthResult()
        } else if (AccountManager.getAuthType() != AuthType.NONE) {
            SilentAuthLauncher(SilentAuthContext(activity)).authenticate(jalsaVelInfo)
        } else {
            // The returned composite is the one the request runs under, so disposing it stops the
            // sign-in and makes any later subscribeAuth on it return early.
            CompositeDisposable().also {
                // Recorded before the flow starts; handleAuthResult sets it back to null after a
                // success.
                AnalyticsParams.setProviderAppId(jalsaVelInfo.appId)

                startJalsaVel(jalsaVelInfo, authMetaInfo, it)
            }
        }

    /** The auth activity's sign-in of the service's account reaches the callback, as this controller's own do. */
    private fun serviceAuthResult(): Disposable {
        val listener = object : AuthListener {
            override fun onAuthResult(authResult: ApiResponse) {
                // The listener detaches on its first result or failure, so at most one sign-in is
                // forwarded; unlike handleAuthResult, no session is kept here.
                AuthLib.removeCallback(this)
                callback.onAuthSuccess(authResult)
            }

            /** The auth activity ended with no sign-in (a failed or cancelled one): a later sign-in is not this one. */
            override fun onFailure(reason: AuthExitReason) {
                AuthLib.removeCallback(this)
            }
        }
        AuthLib.addCallback(listener)
        // Disposing before any result detaches the listener, so a later sign-in is not forwarded.
        return Disposable.fromAction { AuthLib.removeCallback(listener) }
    }

    open class Callback {

        open fun showError(error: Throwable, errorMessage: String) {}

        open fun showErrorMessage(errorMessage: String) {}

        open fun showNetworkError(error: IOException, errorMessage: String) {}

        open fun onLoadingStarted() {}

        open fun onLoadingFinished() {}

        open fun onAuthSuccess(authResult: ApiResponse) {}

        open fun onFlowFinished() {
            throw NullPointerException()
        }

        open fun onFailureHandled() {}

        /**
         * Returning null keeps the observable as it is, with subscribeAuth adding the loading
         * hooks.
         */
        open fun wrapObservable(context: Context, observable: Observable<ApiResponse>): Observable<ApiResponse>? = null
    }

    interface InternalCallback {
        fun onError(throwable: Throwable)
    }
}
