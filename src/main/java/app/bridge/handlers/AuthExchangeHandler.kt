/*
 * Runs authorization by exchange token and reports the outcome to the web bridge under
 * AUTH_BY_EXCHANGE_TOKEN. authorize builds an ExchangeAuth request and hands it to runAuth, which
 * subscribes it with onSuccess and handleAuthError as callbacks. On failure, handleAuthError finds
 * the hosting FragmentActivity and lets an AuthLauncher try to resolve the error. The launcher can
 * resubmit requests through runAuth or finish through onSuccess or onUserDenied. The api exchange
 * token is set only while a request runs and is cleared on success, denial and reported errors.
 */
package app.bridge.handlers

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.auth2.AuthLib
import app.auth2.AuthPhoneResult
import app.util.AppLog
import auth.AppCredentialsParcel
import auth.flow.AuthLauncher
import authapi.ExchangeAuth
import autherror.AuthApiException
import api.ApiResponse
import com.vk.dto.common.id.UserId
import events.AdEventData
import io.reactivex.rxjava3.core.Observable
import app.apps.DisposableUtil
import superapp.bridge.AllowedPackages
import webbridge.ViewBridge

/**
 * Handler for authentication by exchange token.
 */
class AuthExchangeHandler(
    context: Context,
    private val authParams: AppCredentialsParcel?,
    private val bridge: ViewBridge,
    private val authSuccessListener: (ApiResponse) -> Unit
) {

    /**
     * Only the application context is kept, so the request is built without holding the passed-in
     * context.
     */
    private val appContext: Context = context.applicationContext

    private fun handleAuthError(error: Throwable) {
        // Unwrap the view's context down to the hosting FragmentActivity
        val activity = (bridge.presenter?.view?.activity2)?.let {
            var ctx: Context = it
            // Peels ContextWrapper layers until a FragmentActivity is found or the context is no
            // longer a wrapper; in the second case the safe cast yields null.
            while (ctx !is FragmentActivity && ctx is ContextWrapper) ctx = ctx.baseContext
            ctx as? FragmentActivity
        }
        if (activity == null) {
            AppLog.logWarning("Activity is null, wtf?")
            AllowedPackages.api().setExchangeToken(null)
            bridge.onMethodError(WebAppMethod.AUTH_BY_EXCHANGE_TOKEN, error)
        } else {
            // Passing ::runAuth means any request the launcher resubmits gets the same token
            // setup, cleanup and callbacks as the first one.
            val authLauncher = AuthLauncher(activity, ::runAuth)
            // An AuthApiException is rebuilt with this handler's authParams so the launcher works
            // with these credentials; other errors pass through unchanged.
            val effectiveError = if (error is AuthApiException) {
                AuthApiException(error.reason, authParams)
            } else error
            val handled = authLauncher.handleAuthError(effectiveError, resolveAuthConfig(), ::onSuccess, ::onUserDenied)
            // false means the launcher took no action, so the original flow ends here with an
            // error event.
            if (!handled) {
                AllowedPackages.api().setExchangeToken(null)
                bridge.onMethodError(WebAppMethod.AUTH_BY_EXCHANGE_TOKEN, effectiveError)
            }
        }
    }

    private fun onSuccess(authResult: ApiResponse) {
        AllowedPackages.api().setExchangeToken(null)
        bridge.sendEventSuccess(WebAppMethod.AUTH_BY_EXCHANGE_TOKEN, BridgeHost.emptyJson())
        authSuccessListener.invoke(authResult)
    }

    private fun onUserDenied() {
        AllowedPackages.api().setExchangeToken(null)
        bridge.sendEventFailed(WebAppMethod.AUTH_BY_EXCHANGE_TOKEN, AdEventData.BridgeErrorCode.USER_DENIED)
    }

    fun authorize(exchangeToken: String) {
        val observable = ExchangeAuth.exchange(
            appContext,
            exchangeToken,
            UserId.DEFAULT,
            resolveAuthConfig()
        )
        runAuth(observable)
    }

    private fun runAuth(observable: Observable<ApiResponse>) {
        val existingAuth = AllowedPackages.authBridge().getAuth()
        val existingAccessToken = existingAuth.accessToken
        // doOnSubscribe sets the exchange token to the current access token just before the
        // request starts, and doFinally clears it on completion, error or disposal.
        val disposable = observable
            .doOnSubscribe { AllowedPackages.api().setExchangeToken(existingAccessToken) }
            .doFinally { AllowedPackages.api().setExchangeToken(null) }
            .subscribe(::onSuccess, ::handleAuthError)
        DisposableUtil.attachTo(disposable, bridge.presenter?.view)
    }

    private fun resolveAuthConfig(): AuthPhoneResult {
        // runCatching turns any exception from getConfig into null, so the fallback is used both
        // when the config throws and when holder or metaInfo is missing.
        val config = runCatching { AuthLib.getConfig() }.getOrNull()
        return config?.holder?.metaInfo ?: AuthPhoneResult.fallback()
    }
}
