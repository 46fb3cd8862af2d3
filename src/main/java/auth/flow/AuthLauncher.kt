/*
 * Turns an authentication failure into the matching follow-up screen. handleAuthError checks the
 * error type and builds router data from the error's fields plus the phone auth result. It then
 * registers an AuthLib listener that wraps onSuccess and onError, and asks the router to open the
 * screen. Recoverable errors go to an error dialog instead, and unlisted error types are left to
 * the caller.
 */
package auth.flow

import androidx.fragment.app.FragmentActivity
import api.ApiResponse
import app.auth2.AuthLib
import app.auth2.AuthPhoneResult
import app.phone.verification.AuthRouter
import app.phone.verification.BanRouterInfo
import app.phone.verification.PassportRouterInfo
import auth.data.EmailRequiredData
import authlib.AuthLibBridge
import auth.errors.AccessTokenException
import auth.errors.BanException
import auth.errors.NetworkException
import auth.errors.RecoverableException
import auth.errors.SecurityCheckRequiredException
import io.reactivex.rxjava3.core.Observable
import oauth.OAuthInfo

internal class AuthLauncher(
    activity: FragmentActivity,
    private val authAction: (Observable<ApiResponse>) -> Unit
) {

    /**
     * Resolved only on first use, so the recoverable-error branch never touches the router; the
     * cast throws ClassCastException if the provider returns anything other than an AuthRouter.
     */
    private val dialogPresenter by lazy { AuthLibBridge.routerProvider(activity) as AuthRouter }
    private val errorDialog = ErrorDialogHelper(activity)

    /**
     * Returns true when a branch handled the error and false only for unlisted types. Each type
     * gets its own listener: security check uses EmailAuthCallback, access token SmsAuthCallback,
     * ban PhoneAuthCallback and network ProviderAuthCallback.
     */
    fun handleAuthError(
        error: Throwable,
        authMetaInfo: AuthPhoneResult,
        onSuccess: (ApiResponse) -> Unit,
        onError: () -> Unit,
        customAuthAction: (Observable<ApiResponse>) -> Unit = authAction
    ): Boolean {
        when (error) {

            is RecoverableException -> errorDialog.show(error, authMetaInfo, onError, onError)

            is SecurityCheckRequiredException -> {
                val data = OAuthInfo(
                    email = error.email,
                    mailProviders = error.mailProviders,
                    timestamp = error.timestamp,
                    phoneAuthResult = authMetaInfo
                )
                // Registered before the screen opens, so the listener is already attached when
                // that screen reports back.
                AuthLib.addCallback(EmailAuthCallback(onSuccess, onError))
                dialogPresenter.openSecurityCheck(data)
            }

            is AccessTokenException -> {
                val data = PassportRouterInfo(
                    accessToken = error.accessToken,
                    credentials = error.credentials,
                    authMetaInfo = authMetaInfo
                )
                AuthLib.addCallback(SmsAuthCallback(onSuccess, onError))
                dialogPresenter.openPassport(data)
            }

            is BanException -> {
                val data = BanRouterInfo(
                    banInfo = error.banInfo,
                    authMetaInfo = authMetaInfo
                )
                AuthLib.addCallback(PhoneAuthCallback(onSuccess, onError))
                dialogPresenter.openBanScreen(data)
            }

            is NetworkException -> {
                // Registration data combines the error and the original phone result.
                val data = EmailRequiredData.create(error, authMetaInfo)
                AuthLib.addCallback(ProviderAuthCallback(onSuccess, onError))
                dialogPresenter.openRegistration(data)
            }

            else -> return false
        }
        return true
    }

}
