/*
 * Shows the password step of sign-in: a subtitle naming the login, a password field, error text
 * and forgot-password and verify-by-phone controls. Input goes to a PasswordPresenterImpl built
 * from the PasswordData in the fragment arguments, which calls back through the PasswordView
 * methods to toggle buttons, errors and the title.
 */
package app.auth.password

import stats.AuthSupportType
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.auth.ViewUtils
import app.auth.ui.BaseAuthFragment
import com.vk.auth.ui.VkAuthPasswordView
import res.R
import util.ContextResourceUtils
import app.ext.hide
import app.ext.show

class PasswordFragment : BaseAuthFragment<PasswordPresenter>(), PasswordView {

    private lateinit var subtitle: TextView
    private lateinit var passwordContainer: VkAuthPasswordView
    private lateinit var passEditText: EditText
    private lateinit var errorMessage: TextView
    private lateinit var verifyByPhone: View

    /**
     * Kept across view recreations; each keystroke pushes the full text to the presenter, which
     * stores it and refreshes the next button.
     */
    private val passwordWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) = presenter.onPasswordChanged(s.toString())
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the watcher stops the old EditText from feeding the presenter once its view is
        // destroyed; onViewCreated adds it to the new one.
        passEditText.removeTextChangedListener(passwordWatcher)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflateWithError(null, R.layout._auth_modal_password)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subtitle = view.findViewById(R.id.sub_title)
        passwordContainer = view.findViewById(R.id.password_container)
        view.findViewById<View>(R.id.fullscreen_password_forget_password)
            .setOnClickListener { presenter.onForgotPasswordClick() }
        passEditText = view.findViewById(R.id.vk_password)
        passEditText.addTextChangedListener(passwordWatcher)
        errorMessage = view.findViewById(R.id.error_message)
        verifyByPhone = view.findViewById(R.id.verify_by_phone)
        verifyByPhone.setOnClickListener { presenter.onVerifyByPhoneClick() }
        nextButton?.setOnClickListener { presenter.onNextClick() }
        ViewUtils.requestFocusWhenWindowReady(passEditText)

        // Attached last, because attachView calls showLoginTitle, showVerifyByPhone and
        // setNextEnabled, which need the lateinit views above to be set.
        presenter.attachView(this)
    }

    override fun createPresenter(savedState: Bundle?): PasswordPresenterImpl {
        // Reads the key written by newArguments; a missing value gives null, which the presenter
        // answers by going back.
        val authData: PasswordData? =
            requireArguments().getParcelable("FULLSCREEN_PASSWORD_DATA")
        return PasswordPresenterImpl(authData)
    }

    override fun getAuthSource() = AuthSupportType.AUTH_PASSWORD

    override fun setLoading(isLoading: Boolean) {
        // The next button stays disabled while loading and, once loading ends, only comes back if
        // the password is non-blank.
        nextButton?.isEnabled = !isLoading && presenter.isPasswordValid()
        verifyByPhone.isEnabled = !isLoading
    }

    override fun showVerifyByPhone() = verifyByPhone.show()

    override fun showPasswordError() {
        passwordContainer.setPasswordBackgroundId(R.drawable.auth_password_background_err)
        errorMessage.show()
    }

    override fun hidePasswordError() {
        passwordContainer.setPasswordBackgroundId(null)
        errorMessage.hide()
    }

    override fun goBack() = activityOrNull()?.onBackPressed() ?: Unit

    override fun setNextEnabled(isEnabled: Boolean) { nextButton?.isEnabled = !isEnabled }

    override fun showLoginTitle(publicLogin: String) {
        // The span is placed on the first occurrence of the login in the formatted text; for a
        // login of 5 characters found at index 12, the gray color covers 12 to 17.
        val text = getString(R.string.vk_auth_login_title_prefix, publicLogin)
        val loginIndex = text.indexOf(publicLogin)
        val endIndex = loginIndex + publicLogin.length
        val span = SpannableStringBuilder(text)
        val color = ContextResourceUtils.getColor(requireContext(), R.attr.auth_text_gray)
        span.setSpan(ForegroundColorSpan(color), loginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        subtitle.text = span
    }

    companion object {
        fun newArguments(data: PasswordData) = Bundle(1).apply {
            putParcelable("FULLSCREEN_PASSWORD_DATA", data)
        }
    }
}
