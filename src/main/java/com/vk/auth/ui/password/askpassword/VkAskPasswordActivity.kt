/*
 * Hosts a password step. launch packs a TokenData into the intent, handleIntent reads it back into
 * askPasswordData, and attachPresenterData passes it to the current AuthView2 presenter. As a
 * PasswordScreenListener it reacts to the screen: it opens the auth activity on the primary or
 * secondary screen, opens the web view fragment for resend, or shows the same data again. finish
 * is delayed, and unless auth completed, account listeners are told the flow was cancelled.
 */
package com.vk.auth.ui.password.askpassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.main.VkClientAuthActivity
import com.vk.superapp.browser.ui.VkBrowserActivity
import auth.flow2.RegistrationTrackingElement
import auth.flow2.ScreenToOpen
import authlib.AuthLibBridge
import superapp.bridge.ServiceLocator
import app.auth2.AccountManager
import app.auth2.AuthView2
import mk.ThemeIds
import auth.ui.AuthWebViewFragment
import app.auth.token.AskPasswordPartialToken
import app.auth.token.PasswordScreenListener
import app.auth.token.TokenData

class VkAskPasswordActivity : VkClientAuthActivity(), PasswordScreenListener {

    companion object {
        /**
         * The extra key must match the one handleIntent reads. NEW_TASK lets callers start the
         * activity from a non-activity context, and tracking elements are added only when a list
         * is given.
         */
        fun launch(context: Context, askPasswordData: TokenData, list: List<RegistrationTrackingElement>? = null) {
            val intent = Intent(context, VkAskPasswordActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            intent.putExtra("extra_extend_token_password_data", askPasswordData)
            list?.let { DefaultAuthActivity.setTrackingElementsInfo(intent, it) }

            context.startActivity(intent)
        }
    }

    /**
     * Only handleIntent sets this. Reading it before then, as attachPresenterData and onResend do,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var askPasswordData: TokenData

    private fun finishAndAnimate() {
        // This calls the base finish directly, because calling this class's finish would post
        // another delayed call instead of closing.
        super.finish()
        if (!isAuthCompleted()) {
            // Listeners hear a cancellation only when the activity closes without a completed
            // auth.
            AccountManager.notifyListeners(DismissCallback)
        }
        // Zero animation resources suppress the close transition, and onPrepareCreate does the
        // same for opening.
        overridePendingTransition(0, 0)
    }

    override fun onPrepareCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onPrepareCreate(savedInstanceState)
    }

    /**
     * Throws ClassCastException if the current presenter isn't an AuthView2.
     */
    override fun attachPresenterData() {
        (presenterHolder().current() as AuthView2).showContent(askPasswordData)
    }

    override fun setupViews() {}

    override fun onError() {
        val intent = Intent(this, AuthLibBridge.authActivityClass())
        // onError and onSubmit start the same auth activity and differ only in the screen they
        // request: Secondary here, Primary in onSubmit.
        DefaultAuthActivity.putScreenToOpen(intent, ScreenToOpen.Secondary)
        startActivity(intent)
    }

    /**
     * The captcha was solved: the password step is shown again with the same data.
     */
    override fun retryAuth() {
        attachPresenterData()
    }

    override fun onCancelled() {
        (presenterHolder().current() as AuthView2).onAuthReady()
    }

    override fun finish() {
        // A Handler on the calling thread's looper delays closing by 150 ms; finishAndAnimate then
        // does the real finish.
        Handler().postDelayed({ finishAndAnimate() }, 150)
    }

    override fun onResend() {
        // This is null when the data isn't an AskPasswordPartialToken, and the fragment arguments
        // then carry no partial token.
        val partialToken = (askPasswordData as? AskPasswordPartialToken)?.partialToken
        VkBrowserActivity.openFragment(
            this,
            AuthWebViewFragment::class.java,
            AuthWebViewFragment.createArgs(partialToken, null, null)
        )
    }

    override fun onSubmit() {
        val intent = Intent(this, AuthLibBridge.authActivityClass())
        DefaultAuthActivity.putScreenToOpen(intent, ScreenToOpen.Primary)
        startActivity(intent)
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        val arg =
            intent?.getParcelableExtra<TokenData>("extra_extend_token_password_data")
        // Throws IllegalStateException when the intent or the extra is missing, so the activity
        // needs an intent built the way launch builds it.
        askPasswordData = checkNotNull(arg)
    }

    override fun getThemeRes(): Int {
        // The theme config decides between the alternative theme and the default theme.
        return if (ServiceLocator.themeConfig().useAlternativeTheme()) {
            ThemeIds.THEME_ALTERNATIVE
        } else {
            ThemeIds.THEME_DEFAULT
        }
    }
}
