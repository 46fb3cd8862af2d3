/*
 * Password-entry screen for a known account: a ConstraintLayout that hands every user action to an
 * AskPasswordPresenter and gets results back through its AuthFlowListener callbacks. Clicks on the
 * next button, the password field's action icon and the another-account text go to the presenter.
 * Callbacks such as onAuthSuccess, onLoginError and onForgotPassword fill in the name, phone and
 * avatar, or show and clear the error text and field background. The presenter subscribes to auth
 * results while the view is attached and is destroyed on detach, and setAskPasswordData passes it
 * the token data.
 */
package com.vk.auth.ui.password.migrationpassword

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.auth.token.AskPasswordPresenter
import app.auth.token.AuthFlowListener
import app.auth.token.LoginData
import app.auth.token.PasswordScreenListener
import app.auth.token.TokenData
import superapp.bridge.ServiceLocator
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.ui.VkAuthTextView
import com.vk.auth.ui.VkLoadingButton
import com.vk.core.ui.themes.VKPlaceholderView
import app.auth.PhoneFormatter
import app.auth.ShadowIconFactory
import app.ext.getThemeColor
import app.ext.hide
import app.ext.requireActivity
import app.ext.show
import app.image.ImageLoader
import resources.R
import widget.withAppTheme

/**
 * [vkc] версия окна ввода пароля
 */
class VkcMigrationPasswordView @JvmOverloads constructor(
    ctx: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(ctx.withAppTheme(), set, defStyleAttr), AuthFlowListener {

    private val presenter: AskPasswordPresenter
    private val nameView: TextView
    private val phoneView: TextView
    private val errorView: TextView
    private val passwordView: VkAuthPasswordView
    /**
     * Image loader whose view takes the place of the layout's placeholder view; onAuthSuccess
     * loads the avatar through it.
     */
    private val hostedView: ImageLoader<View>
    private val nextButton: VkLoadingButton

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_vkc_ask_password, this, true)
        // The hosting activity is cast with a plain as, so an activity that does not implement
        // PasswordScreenListener makes construction throw ClassCastException.
        presenter = AskPasswordPresenter(context, this, context.requireActivity as PasswordScreenListener)

        nameView = findViewById(R.id.name)
        phoneView = findViewById(R.id.phone)
        errorView = findViewById(R.id.error_view)
        passwordView = findViewById(R.id.password_container)
        passwordView.setOnActionClickListener(View.OnClickListener {
            // Tapping the password field's action icon asks the presenter to switch accounts.
            presenter.onChangeAccount()
        }, force = true)

        hostedView = ServiceLocator.imageViewFactory().create(context).also {
            findViewById<VKPlaceholderView>(R.id.placeholder_view).replaceWith(it.view)
        }

        nextButton = findViewById(R.id.next)
        nextButton.setOnClickListener {
            presenter.onPasswordEntered(passwordView.getPassword())
        }
        findViewById<VkAuthTextView>(R.id.another_account).setOnClickListener {
            presenter.onForgotPassword()
        }
    }

    override fun onPasswordEntered(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    override fun onForgotPassword() {
        // Undoes what onLoginError sets: hides the message and passes null to drop the
        // incorrect-field background.
        errorView.hide()
        passwordView.setPasswordBackgroundId(null)
    }

    override fun onLoading() {
    }

    override fun onRetry() {
        nextButton.setLoading(false)
    }

    override fun onCancel() {
        nextButton.setLoading(true)
    }

    override fun onAuthSuccess(name: String?, phone: String?, avatar: String?, hasPassword: Boolean) {
        nameView.text = name
        phoneView.text = PhoneFormatter.format(phone)
        hostedView.load(avatar, ShadowIconFactory.createIconConfig(context))
    }

    override fun onLoginError(text: String) {
        errorView.text = text
        errorView.show()
        // The red field background stays until onForgotPassword clears it.
        passwordView.setPasswordBackgroundId(R.drawable.incorrect_field_background)
    }

    override fun onBackPressed() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscription happens on every attach, and onDestroy runs on every detach, so a view that
        // is detached and attached again subscribes afresh.
        presenter.subscribeAuthResults()
    }

    override fun onDetachedFromWindow() {
        presenter.onDestroy()
        super.onDetachedFromWindow()
    }

    fun setAskPasswordData(data: TokenData) {
        // The presenter always receives the data; the description text is rewritten only for
        // LoginData whose credentials are null, and any other TokenData keeps the layout's text.
        presenter.setAskPasswordData(data)
        (data as? LoginData)?.let { loginData ->
            if (loginData.credentials == null) {
                val login = loginData.login
                val messageWithPhone = context.getString(R.string.vk_auth_enter_password_by_email, login)
                val phoneFirstIndex = messageWithPhone.indexOf(login, 0, ignoreCase = false)
                val spannableString = SpannableString(messageWithPhone)

                val color = context.getThemeColor(R.attr.errorTextColor)
                spannableString.setSpan(ForegroundColorSpan(color), phoneFirstIndex, phoneFirstIndex + login.length, 0)
                findViewById<TextView>(R.id.description).text = spannableString
            }
        }
    }
}
