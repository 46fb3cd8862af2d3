package xk

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import app.auth.ui.BaseFragment
import auth.signup.SignUpContract
import auth.signup.SignUpPresenter
import auth.signup.SignUpView
import res.R

/**
 * The sign-up and login entry: a phone number or an email, checked by SignUpPresenter, which
 * routes to the password, code or sign-up steps.
 */
class PhoneFragment : BaseFragment<SignUpPresenter>(), SignUpView {

    private var loginField: EditText? = null
    private var errorView: TextView? = null
    private var continueButton: Button? = null
    private var skipButton: Button? = null

    override fun createPresenter(savedInstanceState: Bundle?) = SignUpPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(EditText(context).apply {
                id = R.id.vk_auth_login_field
                setHint(R.string.vk_auth_enter_login)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            })
            addView(TextView(context).apply { id = R.id.vk_auth_error_text; visibility = View.GONE })
            addView(Button(context).apply { id = R.id.continue_btn; setText(R.string.continue_action) })
            addView(Button(context).apply { id = R.id.vk_auth_skip; setText(R.string.vk_auth_skip); visibility = View.GONE })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginField = view.findViewById(R.id.vk_auth_login_field)
        errorView = view.findViewById(R.id.vk_auth_error_text)
        continueButton = view.findViewById(R.id.continue_btn)
        skipButton = view.findViewById(R.id.vk_auth_skip)
        arguments?.getString(KEY_PHONE)?.let { loginField?.setText(it) }
        presenter.setLogin(loginField?.text?.toString().orEmpty())
        loginField?.doAfterTextChanged { presenter.setLogin(it?.toString().orEmpty()) }
        continueButton?.setOnClickListener { presenter.onContinueClicked() }
        skipButton?.setOnClickListener { presenter.onSkipClicked() }
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        presenter.detachView()
        loginField = null
        errorView = null
        continueButton = null
        skipButton = null
        super.onDestroyView()
    }

    override fun applyConfig(config: SignUpContract.ViewConfig) {
        skipButton?.visibility = if (config.isSkipAllowed) View.VISIBLE else View.GONE
    }

    override fun setLogin(login: String) {
        loginField?.setText(login)
    }

    override fun showEmptyLoginError() = showErrorText(R.string.vk_auth_empty_login)

    override fun showLoginError() = showErrorText(R.string.vk_auth_wrong_login)

    override fun showPhoneValidationError() = showErrorText(R.string.vk_auth_wrong_phone)

    private fun showErrorText(res: Int) {
        errorView?.setText(res)
        errorView?.visibility = View.VISIBLE
    }

    override fun hideErrors() {
        errorView?.visibility = View.GONE
    }

    override fun enableContinue() {
        continueButton?.isEnabled = true
    }

    override fun disableContinue() {
        continueButton?.isEnabled = false
    }

    companion object {
        private const val KEY_PHONE = "phone"
        private const val KEY_COUNTRY = "country"
        private const val KEY_SID = "sid"

        fun newArgs(request: PhoneRequests.PhoneRequest) = Bundle().apply {
            putString(KEY_PHONE, request.phone)
            putParcelable(KEY_COUNTRY, request.country)
            putString(KEY_SID, request.sid)
        }
    }
}
