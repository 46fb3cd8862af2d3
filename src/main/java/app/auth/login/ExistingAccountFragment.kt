/*
 * Adds a password field to the existing-profile screen, and each edit goes through a TextWatcher
 * to the presenter, which decides whether the continue button is enabled. The forgot-password link
 * and the reset action of the incorrect-login view both call the presenter's
 * onForgotPasswordClick, while showError and hideError toggle that view. initViews registers the
 * watcher and a keyboard observer and unbindViews removes both, so the two must stay paired.
 */
package app.auth.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import auth.R
import com.vk.auth.ui.VkAuthIncorrectLoginView
import com.vk.auth.ui.VkAuthPasswordView
import stats.AuthSupportType
import app.auth.ActionOnKeyboardShown
import app.auth.InsetsObserver
import app.auth.ShadowIconFactory
import app.auth.ViewUtils
import views.clickWithDebounce
import app.ext.hide
import app.ext.show

/**
 * Existing profile screen that asks for the account password.
 */
open class ExistingAccountFragment : BaseExistingProfileFragment() {

    private var layoutRes: Int = R.layout.fragment_existing_account

    private lateinit var passEditText: EditText
    private lateinit var incorrectLoginView: VkAuthIncorrectLoginView
    private lateinit var keyboardObserver: InsetsObserver.KeyboardObserver

    private var showKeyboard = true

    override fun getSignUpType(): AuthSupportType {
        return AuthSupportType.REGISTRATION_EXISTENT_ACCOUNT
    }

    override fun getLayoutRes() = layoutRes

    override fun initViews(view: View, bundle: Bundle?) {
        setScrollView(view.findViewById(R.id.scroll_view))
        val passwordView: VkAuthPasswordView = view.findViewById(R.id.password_container)

        val forgetPassword: View = view.findViewById(R.id.existing_profile_fragment_forget_password)
        forgetPassword.clickWithDebounce {
            getPresenter().onForgotPasswordClick()
        }

        passEditText = view.findViewById(R.id.vk_password)
        passEditText.addTextChangedListener(textWatcher)

        incorrectLoginView = view.findViewById(R.id.incorrect_login_view)
        incorrectLoginView.setResetClickListener { getPresenter().onForgotPasswordClick() }

        // Keeps the continue button visible when the keyboard is shown.
        keyboardObserver = ActionOnKeyboardShown(getScrollView()) {
            val scrollView = getScrollView()
            scrollView?.scrollTo(0, loginButton.bottom)
        }.also { InsetsObserver.addObserver(it) }

        // Posted so focus is requested after the current view setup and layout pass rather than
        // during onViewCreated.
        view.post {
            ViewUtils.requestFocusWhenWindowReady(passEditText)
        }
    }

    override fun unbindViews() {
        InsetsObserver.removeObserver(keyboardObserver)
        passEditText.removeTextChangedListener(textWatcher)
    }

    override fun bindViewData() {
        avatarController.load(
            data.authProfileInfo.avatar,
            ShadowIconFactory.createIconConfig(requireContext())
        )
        nameView.text = data.authProfileInfo.fullName

        // R.string.login_as is formatted with the full name, so the button label names the account
        // being continued.
        loginButton.text = getString(R.string.login_as, data.authProfileInfo.fullName)
    }

    override fun showProgress(isProgress: Boolean) {
        passEditText.setEnabled(!isProgress)
    }

    override fun showFieldError(login: String, password: String?) {
        // On attach the presenter passes its current password, "" at first, so the field is
        // cleared; a non-empty value is restored with the cursor at its end. setText also fires
        // textWatcher, sending that text back to onPasswordChanged.
        if (password != null) {
            passEditText.setText(password)
            passEditText.setSelection(password.length)
        } else {
            passEditText.setText("")
        }
    }

    override fun hideError() {
        incorrectLoginView.hide()
    }

    override fun showError() {
        incorrectLoginView.show()
    }

    /**
     * Initialized when the fragment is constructed, before initViews runs, and kept as one
     * instance so removeTextChangedListener removes the same object that was added.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) = getPresenter().onPasswordChanged(s.toString())
        override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
        }
    }
}
