package app.verify

import app.auth.ui.AuthPresenter
import app.auth2.AuthLifecycleHandler

/**
 * Presenter-side contract for the phone code step; the view type must also support phone entry.
 */
interface PhoneCodeView<V : PhoneEntryView> : AuthPresenter<V> {
    /**
     * Fixed to PHONE_CODE.
     */
    override val authStep: AuthLifecycleHandler.Step
        get() = AuthLifecycleHandler.Step.PHONE_CODE

    fun showLoading()

    fun hideLoading()

    var phoneCode: String

    fun showMessage(message: String?)

    fun clearInput()

    /** The user asks for the code again. */
    fun resendCode()

    /** The user sends the entered code. */
    fun submitCode(code: String)
}
