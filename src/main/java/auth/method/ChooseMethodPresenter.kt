/*
 * Handles the choose-method screen's actions: opening login or sign-up and starting an OAuth
 * service. Each button click is logged with statsTracker under the CHOOSE_METHOD screen type.
 */
package auth.method

import androidx.fragment.app.Fragment
import app.auth.ui.AuthBaseFragment
import app.auth2.AuthLifecycleHandler
import app.auth3.AnalyticsParams
import app.auth3.AuthFlowType
import app.tracking.AuthEvents
import auth.signup.SignUpState
import oauth.OAuthService

open class ChooseMethodPresenter : AuthBaseFragment<ChooseMethodView>() {

    override fun getScreenType() = AuthLifecycleHandler.ScreenType.CHOOSE_METHOD

    override fun attachView(view: ChooseMethodView) {
        super.attachView(view)
        // The service list is read from router on each attach.
        view.setServices(router.availableServices)
    }

    fun startLogin() {
        authRouter.openLogin(false)
        statsTracker.trackClick(getScreenType(), AuthLifecycleHandler.Mode.DEFAULT, AuthLifecycleHandler.Button.LOGIN_BUTTON)
    }

    fun startSignUp() {
        AuthEvents.trackSignUpClick()
        AnalyticsParams.setFlowType(AuthFlowType.AUTH_OLD)

        // Marks the new sign-up as not passwordless before the sign-up screen opens.
        SignUpState(signUpData()).setPasswordless(false)
        signUpRouter.openSignUp()
        statsTracker.trackClick(getScreenType(), AuthLifecycleHandler.Mode.DEFAULT, AuthLifecycleHandler.Button.SIGN_UP_BUTTON)
    }

    fun onServiceSelected(service: OAuthService) {
        il.IdentityState.oAuthLauncher().authenticate(service, appContext, null)
    }

    override fun registerFragment(fragment: Fragment) {
        super.registerFragment(fragment)
        // Adds click tracking on top of the base registration used for the FB service.
        statsTracker.trackClick(getScreenType(), AuthLifecycleHandler.Mode.DEFAULT, AuthLifecycleHandler.Button.FACEBOOK_LOGIN_BUTTON)
    }
}
