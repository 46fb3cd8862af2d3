/*
 * A password entry screen built on ConstraintLayout. It inflates its layout, finds the hosting
 * FragmentActivity, and builds an AskPasswordPresenter with itself as the AuthFlowListener and the
 * activity as the PasswordScreenListener. Clicks go to the presenter, and the presenter's
 * callbacks come back to the AuthFlowListener overrides. These fill in the user row, toggle the
 * error state and the button's loading state, or open a bottom sheet. The presenter subscribes
 * when the view is attached and is destroyed when it is detached; setAskPasswordData passes data
 * on and picks the description text.
 */
package com.vk.auth.ui.password.askpassword

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.ui.VkLoadingButton
import com.vk.core.ui.themes.VKPlaceholderView
import app.auth.PhoneFormatter
import app.auth.ShadowIconFactory
import app.bottomsheet.BottomSheet
import listeners.StateBinder
import androidx.appcompat.content.res.AppCompatResources
import stats.AuthSupportType
import superapp.bridge.ServiceLocator
import app.auth.ui.ScreenTransitionHandler
import widget.withAppTheme
import res.AttrIds
import res.ColorIds
import res.LayoutIds
import mk.ResourceIds
import res.StringIds
import app.image.ImageLoader
import app.ext.getThemeColor
import app.ext.setGone
import app.ext.setVisible
import app.ext.setVisibleOrGone
import app.auth.token.AskPasswordPresenter
import app.auth.token.AuthFlowListener
import app.auth.token.LoginData
import app.auth.token.PasswordScreenListener
import app.auth.token.TokenData
import app.theme.applyAuthStyle

open class VkAskPasswordView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(ctx.withAppTheme(), attrs, defStyleAttr), AuthFlowListener {

    private val presenter: AskPasswordPresenter

    private val nameView: TextView
    private val phoneView: TextView
    private val descriptionView: TextView
    private val errorView: TextView
    private val passwordView: VkAuthPasswordView
    private val avatarProvider: ImageLoader<View>
    private val notMyAccountView: View
    private val nextButton: VkLoadingButton
    private val userGroup: Group

    init {
        LayoutInflater.from(context).inflate(LayoutIds.vk_auth_ask_password_view, this, true)

        // unwrap the context until the hosting FragmentActivity is found
        var current: Context = context
        // The loop stops at a FragmentActivity or at the first context that isn't a
        // ContextWrapper. In the second case, checkNotNull throws IllegalStateException.
        while (current !is FragmentActivity && current is ContextWrapper) {
            current = current.baseContext
        }
        val activity = checkNotNull(current as? FragmentActivity)

        // The activity must also implement PasswordScreenListener, as VkAskPasswordActivity does;
        // otherwise this cast throws ClassCastException.
        presenter = AskPasswordPresenter(
            context,
            this,
            (activity as PasswordScreenListener)
        )

        nameView = findViewById(ResourceIds.name)
        phoneView = findViewById(ResourceIds.phone)
        descriptionView = findViewById(ResourceIds.description)
        errorView = findViewById(ResourceIds.error_view)
        passwordView = findViewById(ResourceIds.password_container)
        passwordView.setOnActionClickListener(::onPasswordDone, true)
        val avatarPlaceholder = findViewById<VKPlaceholderView>(ResourceIds.avatar_view)
        avatarProvider = ServiceLocator.imageViewFactory().create(context)
        // The loader's view takes the placeholder's place in the layout, so the avatar load in
        // onAuthSuccess appears there.
        avatarPlaceholder.replaceWith(avatarProvider.view)
        notMyAccountView = findViewById(ResourceIds.not_my_account)
        notMyAccountView.setOnClickListener(::onNotMyAccountClick)
        nextButton = findViewById(ResourceIds.next)
        nextButton.setOnClickListener(::onNextClick)
        userGroup = findViewById(ResourceIds.user_group)
    }

    private fun onPasswordDone(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter.onChangeAccount()
    }

    private fun onDialogChoice(eventDelegate: ScreenTransitionHandler, which: Int) {
        // The sheet is dismissed first for any button. Only the negative and positive buttons are
        // forwarded, so other values such as BUTTON_NEUTRAL just close it.
        eventDelegate.dismiss()
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> presenter.onRestoreCancel()
            DialogInterface.BUTTON_POSITIVE -> presenter.onRestorePassword()
        }
    }

    private fun onNotMyAccountClick(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter.onPasswordHidden()
    }

    private fun onNextClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // The text is read when the button is clicked and handed to the presenter; the outcome
        // returns through the overrides below.
        presenter.onPasswordEntered(passwordView.getPassword())
    }

    override fun onPasswordEntered(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    override fun onForgotPassword() {
        // Undoes what onLoginError shows by hiding the message and clearing the background id set
        // there.
        errorView.setGone()
        passwordView.setPasswordBackgroundId(null)
    }

    override fun onBackPressed() {
        // Hides the user row and link that onAuthSuccess shows.
        userGroup.setGone()
        notMyAccountView.setGone()
    }

    override fun onRetry() {
        // onRetry turns the next button's loading state off, and onCancel turns it on.
        nextButton.setLoading(false)
    }

    override fun onCancel() {
        nextButton.setLoading(true)
    }

    override fun onAuthSuccess(
        userName: String?,
        phone: String?,
        avatarUrl: String?,
        notMyAccountVisible: Boolean,
    ) {
        nameView.text = userName
        // The phone goes through PhoneFormatter before display, and notMyAccountVisible decides
        // between visible and gone for the link.
        phoneView.text = PhoneFormatter.format(phone)
        avatarProvider.load(avatarUrl, ShadowIconFactory.createIconConfig(context))
        userGroup.setVisible()
        notMyAccountView.setVisibleOrGone(notMyAccountVisible)
    }

    override fun onLoginError(text: String) {
        errorView.text = text
        errorView.setVisible()
        passwordView.setPasswordBackgroundId(ColorIds.passwordErrorBackground)
    }

    override fun onLoading() {
        // mutate gives this drawable its own state, so the tint doesn't change other drawables
        // from the same resource. If the resource yields null, null is passed to setIcon.
        val notMyAccountIcon = AppCompatResources.getDrawable(context, ColorIds.notMyAccountIcon)?.apply {
            mutate()
            setTint(context.getThemeColor(AttrIds.iconTint))
        }

        // The same handler goes to the builder and is captured by both button callbacks, so
        // onDialogChoice can dismiss the sheet it belongs to.
        val eventDelegate = ScreenTransitionHandler(AuthSupportType.PARTIAL_EXPAND_HAVE_ACCOUNT, true)
        BottomSheet.Builder(context, eventDelegate)
            .applyAuthStyle()
            .setIcon(notMyAccountIcon)
            .setSubtitleRes(StringIds.subtitle)
            .setPositiveButtonRes(
                StringIds.positive_button,
                StateBinder { which -> onDialogChoice(eventDelegate, which) })
            .setTitleRes(StringIds.title, StateBinder { which -> onDialogChoice(eventDelegate, which) })
            .show("NotMyAccount")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing on attach and calling onDestroy on detach tie the presenter to the window; a
        // view attached again later subscribes again.
        presenter.subscribeAuthResults()
    }

    override fun onDetachedFromWindow() {
        presenter.onDestroy()
        super.onDetachedFromWindow()
    }

    open fun setAskPasswordData(askPasswordData: TokenData) {
        presenter.setAskPasswordData(askPasswordData)
        // The highlighted description is used only for LoginData without credentials; every other
        // case gets the plain description string.
        if (askPasswordData is LoginData && askPasswordData.credentials == null) {
            val login = askPasswordData.login
            val message = context.getString(StringIds.password_by_email, login)
            val start = message.indexOf(login)
            val builder = SpannableString(message)

            builder.setSpan(
                ForegroundColorSpan(
                    context.getThemeColor(AttrIds.highlightColor)
                ),
                start, start + login.length, 0
            )

            descriptionView.text = builder
        } else {
            descriptionView.setText(StringIds.description)
        }
    }
}
