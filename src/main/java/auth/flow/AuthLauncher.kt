package auth.flow

import androidx.fragment.app.FragmentActivity
import api.ApiResponse
import app.auth2.AuthLib
import app.auth2.AuthPhoneResult
import app.phone.verification.BanRouterInfo
import app.phone.verification.PassportRouterInfo
import auth.data.EmailRequiredData
import authlib.AuthLibBridge
import errors.AuthActionRequiredException
import errors.EmailRequiredException
import errors.PassportRequiredException
import errors.SecurityCheckRequiredException
import errors.UserBannedException
import fx.Observable
import verify.OAuthInfo

/**
 * Maps auth errors to their follow-up screens. Each screen gets a one-shot AuthLib listener that
 * ends in either onSuccess or onError.
 */
internal class AuthLauncher(
    activity: FragmentActivity,
    private val authAction: (Observable<ApiResponse>) -> Unit
) {

    private val dialogPresenter = AuthLibBridge.dialogPresenterFactory().invoke(activity)
    private val errorHandler = ErrorHandler(activity, authAction)

    /**
     * Returns false, with nothing registered or opened, when the error is not one of the handled
     * types. The caller must then deal with it.
     */
    fun handleAuthError(
        error: Throwable,
        authMetaInfo: AuthPhoneResult,
        onSuccess: (ApiResponse) -> Unit,
        onError: () -> Unit,
        customAuthAction: (Observable<ApiResponse>) -> Unit = authAction
    ): Boolean {
        // Each branch registers its listener before opening its screen, so events sent while the
        // screen starts are not lost.
        when (error) {

            is AuthActionRequiredException -> errorHandler.handle(
                error,
                authMetaInfo,
                onError,
                customAuthAction
            )

            is SecurityCheckRequiredException -> {
                val data = OAuthInfo(
                    email = error.email(),
                    mailProviders = error.mailProviders(),
                    timestamp = error.timestamp(),
                    phoneAuthResult = authMetaInfo
                )
                // The listener type must match the screen, because each one treats a different
                // event (here onBack) as failure.
                AuthLib.addCallback(EmailAuthCallback(onSuccess, onError))
                dialogPresenter.openSecurityCheck(data)
            }

            is PassportRequiredException -> {
                val data = PassportRouterInfo(
                    phone = error.phone(),
                    isOfficialRestricted = error.isOfficialRestricted(),
                    phoneAuthResult = authMetaInfo
                )
                AuthLib.addCallback(SmsAuthCallback(onSuccess, onError))
                dialogPresenter.openPassport(data)
            }

            is UserBannedException -> {
                val data = BanRouterInfo(
                    unbanTime = error.unbanTime(),
                    phoneAuthResult = authMetaInfo
                )
                AuthLib.addCallback(PhoneAuthCallback(onSuccess, onError))
                dialogPresenter.openBanScreen(data)
            }

            is EmailRequiredException -> {
                // Registration data combines the error, the configured registration info and the
                // original phone result.
                val data = EmailRequiredData.factory.create(
                    error,
                    AuthLibBridge.config().registrationInfo(),
                    authMetaInfo
                )
                AuthLib.addCallback(ProviderAuthCallback(onSuccess, onError))
                dialogPresenter.openRegistration(data)
            }

            else -> return false
        }
        return true
    }

}
