/*
 * A one-tap sign-in card built in code as a vertical stack of header, name, phone, continue
 * button, terms link and an optional other-account link. When attached, it looks up one account
 * off the main thread and shows it. The continue button then signs that account in through the
 * silent-auth controller or the exchange-token flow, depending on the account's type. The host's
 * setUserData and setNoNeedData fill the same text views only until an account has been found. The
 * Callback hears when the user starts, taps continue and when the card is done, and all RxJava
 * work sits in one CompositeDisposable cleared on detach.
 */
package com.vk.auth.ui.fastlogin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import api.ApiResponse
import app.auth.VkErrorMapper
import app.auth.silent.FastLoginNoNeedData
import app.auth.silent.JalsaVelController
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth2.SavedUsers
import app.ext.findActivity
import auth.flow.AuthLauncher
import auth.flow2.AuthFlowFactory
import authlib.AuthLibBridge
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import jalsavel.AuthInfoItem
import res.R

/**
 * One-tap login card: the account the kit finds (one the host saved, as the auth screen offers first, else
 * a silent account on the device) with
 * its name and phone, a "continue as" button that signs it in, the terms link and, on request, a way to
 * sign in with another account. The [Callback] hears of the way through the card.
 */
class VkFastLoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Hears of the user's way through the card; every method does nothing unless overridden.
     */
    interface Callback {
        /**
         * Called first on every continue tap, before onFastLoginClicked and before sign-in starts.
         */
        fun onStarted() {}

        /**
         * Called when sign-in succeeds, when there is no account to sign in or when the
         * other-account link is tapped; the saved-user error path also hands it to the auth
         * launcher.
         */
        fun onFinished() {}

        fun onFastLoginClicked() {}
    }

    /**
     * Public so the host can change the logo's visibility through setLogoMode.
     */
    val infoHeader = VkConnectInfoHeader(context)
    private val nameView = TextView(context)
    private val phoneView = TextView(context)
    private val loginButton = Button(context)
    private val anotherWayView = TextView(context)
    val termsMore: View = TextView(context).apply { setText(R.string.vk_silent_more) }

    private var callback: Callback? = null

    /** The account "Continue" signs in: a SavedUsers.UserEntry or an AuthInfoItem (silent); null before found. */
    private var account: Any? = null
    /**
     * Holds the lookup and sign-in subscriptions for the card's current attachment.
     */
    private val disposables = CompositeDisposable()

    /**
     * Children are added in the order they stack, top to bottom.
     */
    init {
        orientation = VERTICAL
        addView(infoHeader)
        addView(nameView)
        addView(phoneView)
        loginButton.setText(R.string.continue_action)
        addView(loginButton)
        addView(termsMore)
        anotherWayView.setText(R.string.vk_auth_use_another_account)
        anotherWayView.visibility = View.GONE
        addView(anotherWayView)

        // While account is null a tap reaches the else branch of signIn and only finishes, which
        // is why the button stays disabled during the lookup.
        loginButton.setOnClickListener {
            callback?.onStarted()
            callback?.onFastLoginClicked()
            signIn()
        }
        anotherWayView.setOnClickListener { callback?.onFinished() }
    }

    /**
     * Skipped once an account is known, so re-attaching does not look up again; after a lookup
     * that found nothing, account is still null and every attach looks again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (account != null) return
        loginButton.isEnabled = false
        // Saved users win over silent accounts, and only the first of each is taken; Unit stands
        // for "none" because an RxJava Single cannot emit null. The lookup runs on the io
        // scheduler and the result is shown on the main thread; on failure only the button is
        // enabled again, so continue then just finishes.
        disposables.add(
            Single.fromCallable { AuthLibBridge.savedUsers.listSavedUsers(context).firstOrNull() ?: AccountManager.jalsaVelInfoCache().getJalsaVelInfos().firstOrNull() ?: Unit }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ found -> showAccount(found) }, { loginButton.isEnabled = true })
        )
    }

    override fun onDetachedFromWindow() {
        // clear() cancels a running lookup or sign-in but, unlike dispose(), leaves the container
        // able to take new subscriptions on the next attach.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    /** The found account is shown, in place of user data the card was given: it is the account "Continue" signs in. */
    private fun showAccount(found: Any) {
        // setUserData must run before account is set, because it returns at once when account is
        // non-null. For example, an AuthInfoItem named Ann Lee with no phone shows "Ann Lee", an
        // empty phone line and a continue text built from that name; Unit matches neither branch
        // and changes nothing.
        when (found) {
            is AuthInfoItem -> setUserData(found.phone.orEmpty(), "${found.firstName} ${found.lastName}", null)
            is SavedUsers.UserEntry -> setUserData("", found.name, null)
        }
        // Unit becomes null here, so "nothing found" leaves the card without an account.
        account = found.takeIf { it != Unit }
        loginButton.isEnabled = true
    }

    /** Signs the found account in; the flow finishes once it is signed in (at once when there is none). */
    private fun signIn() {
        // Both branches receive the same result object, marked with the fast-login method.
        val authInfo = AuthPhoneResult(authMethod = AuthMethod.FAST_LOGIN)
        when (val user = account) {
            is AuthInfoItem -> JalsaVelController(context.findActivity() as FragmentActivity, object : JalsaVelController.Callback() {
                override fun onAuthSuccess(authResult: ApiResponse) { callback?.onFinished() }
                override fun showError(error: Throwable, errorMessage: String) = toast(errorMessage)
                override fun showErrorMessage(errorMessage: String) = toast(errorMessage)
                override fun onFlowFinished() = Unit
            }).authenticate(user, authInfo).also { disposables.add(it) }
            is SavedUsers.UserEntry -> disposables.add(
                AuthFlowFactory.createExchangeLoginFlow(context, user.exchangeToken, user.userId, authInfo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        AuthLib.keepSession(result)
                        // The session is kept before AuthLib's callbacks hear of the result, and
                        // the card is finished last.
                        AuthLib.notifyCallbacks { it.onAuthResult(result) }
                        callback?.onFinished()
                    }, { error ->
                        // A blocked account gets the ban page, as in the silent branch
                        if (!AuthLauncher(context.findActivity() as FragmentActivity) { }.handleAuthError(error, authInfo, { callback?.onFinished() }, { })) {
                            // Reached only when the launcher reports the error as not handled; it
                            // is then mapped to readable text and shown as a long toast.
                            toast(VkErrorMapper.toVkError(context, error).text)
                        }
                    })
            )
            else -> callback?.onFinished()
        }
    }

    private fun toast(text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** The host's user data; once the card has found its account, that account stays shown. */
    fun setUserData(phone: String, name: String?, phoneMask: String?) {
        // Once an account has been found the host's data is ignored, so the card keeps showing the
        // account that continue would sign in.
        if (account != null) return
        nameView.text = name
        // A phone mask, when given, is shown in place of the raw phone.
        phoneView.text = phoneMask ?: phone
        // With a null name the button keeps its previous text, at first the plain continue label.
        name?.let { loginButton.text = context.getString(R.string.continue_as_user, it) }
    }

    fun setNoNeedData(data: FastLoginNoNeedData) {
        // Same rule as setUserData: ignored once an account is found, and a null full name leaves
        // the button text unchanged.
        if (account != null) return
        nameView.text = data.fullName
        phoneView.text = data.phone
        data.fullName?.let { loginButton.text = context.getString(R.string.continue_as_user, it) }
    }

    /**
     * The account is already linked: only the header and the login button stay.
     */
    fun showVkConnectLinked() {
        // Only hides the two lines; nothing in this view makes them visible again.
        nameView.visibility = View.GONE
        phoneView.visibility = View.GONE
    }

    fun setAnotherWayAuth(enabled: Boolean) {
        anotherWayView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setNiceBackgroundEnabled(enabled: Boolean) {
        // Passing false clears any background, including one set from XML or by the host.
        if (enabled) setBackgroundResource(R.drawable.sak_theme_background) else background = null
    }
}
