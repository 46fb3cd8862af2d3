/*
 * Shows the screen where the user picks how to sign in: OAuth services, sign-up or login. Clicks
 * are forwarded to ChooseMethodPresenter, and the presenter sends the service list and the loading
 * flag back through ChooseMethodView. Bottom margins follow the display height and are recomputed
 * on configuration changes.
 */
package auth.method

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.auth.ui.ImageLogoFragment
import authui.R
import com.vk.auth.ui.VkOAuthContainerView
import oauth.OAuthService
import screen.FriendsUseApp
import stats.AuthSupportType

open class ChooseMethodFragment : ImageLogoFragment<ChooseMethodPresenter>(), ChooseMethodView {

    private lateinit var oauthContainer: VkOAuthContainerView
    private lateinit var signUpButton: View

    val transitionType = AuthSupportType.START

    override fun createPresenter(savedInstanceState: Bundle?): ChooseMethodPresenter = ChooseMethodPresenter()

    override fun setLoading(isLoading: Boolean) {
        // Disables the service container while loading and enables it again afterwards.
        oauthContainer.isEnabled = !isLoading
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        oauthContainer = view.findViewById(R.id.oauth_container)
        // The FB service goes through registerFragment, which hands this fragment to the
        // presenter. Every other service calls onServiceSelected.
        oauthContainer.setOAuthServiceClickListener { service ->
            if (service == OAuthService.FB) {
                this.presenter.registerFragment(this)
            } else {
                presenter.onServiceSelected(service)
            }
        }

        // TODO: Нужно ли это?
        view.fitsSystemWindows = false

        signUpButton = view.findViewById(R.id.sign_up_button)
        signUpButton.setOnClickListener { onSignUpClick(it) }
        view.findViewById<View>(R.id.fragment_choose_method_login_button).setOnClickListener { onLoginClick(it) }

        updateMargins()
        // Must come after the views are bound, since attachView calls setServices, which writes to
        // oauthContainer.
        presenter.attachView(this)
    }

    override fun setServices(services: List<OAuthService>) {
        oauthContainer.setOAuthServices(services)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateMargins()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_choose_method, container, false)
    }

    private fun updateMargins() {
        // The margin is the display height times a fixed fraction, truncated. A 2000 px display
        // gives 257.87, so 257 px.
        val calculatedMargin = (FriendsUseApp.getDisplayHeight(requireContext()) * 0.12893553223388307).toInt()
        (oauthContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = calculatedMargin
        oauthContainer.requestLayout()
        (signUpButton.layoutParams as ConstraintLayout.LayoutParams).goneBottomMargin = calculatedMargin
        signUpButton.requestLayout()
    }

    private fun onSignUpClick(v: View) {
        presenter.startSignUp()
    }

    private fun onLoginClick(v: View) {
        presenter.startLogin()
    }

    companion object
}
