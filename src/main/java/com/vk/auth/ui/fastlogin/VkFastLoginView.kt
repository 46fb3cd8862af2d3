package com.vk.auth.ui.fastlogin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.silent.FastLoginNoNeedData
import res.R

/**
 * One-tap login card: the account (name and phone), a "continue as" button, the terms link and, on
 * request, a way to sign in with another account. The login itself is left to the [Callback].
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
        fun onStarted() {}

        fun onFinished() {}

        fun onFastLoginClicked() {}
    }

    val infoHeader = VkConnectInfoHeader(context)
    private val nameView = TextView(context)
    private val phoneView = TextView(context)
    private val loginButton = Button(context)
    private val anotherWayView = TextView(context)
    val termsMore: View = TextView(context).apply { setText(R.string.vk_silent_more) }

    private var callback: Callback? = null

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

        loginButton.setOnClickListener {
            callback?.onStarted()
            callback?.onFastLoginClicked()
            callback?.onFinished()
        }
        anotherWayView.setOnClickListener { callback?.onFinished() }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setUserData(phone: String, name: String?, phoneMask: String?) {
        nameView.text = name
        phoneView.text = phoneMask ?: phone
        name?.let { loginButton.text = context.getString(R.string.continue_as_user, it) }
    }

    fun setNoNeedData(data: FastLoginNoNeedData) {
        nameView.text = data.fullName
        phoneView.text = data.phone
        data.fullName?.let { loginButton.text = context.getString(R.string.continue_as_user, it) }
    }

    /**
     * The account is already linked: only the header and the login button stay.
     */
    fun showVkConnectLinked() {
        nameView.visibility = View.GONE
        phoneView.visibility = View.GONE
    }

    fun setAnotherWayAuth(enabled: Boolean) {
        anotherWayView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setNiceBackgroundEnabled(enabled: Boolean) {
        if (enabled) setBackgroundResource(R.drawable.sak_theme_background) else background = null
    }
}
