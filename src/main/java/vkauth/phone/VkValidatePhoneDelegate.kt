/*
 * Builds one presenter with a minimal view and a router; validatePhone hands it the phone, the
 * phone's formatted form and a phone auth method.
 */
package vkauth.phone

import android.content.Context
import android.widget.Toast
import app.auth.PhoneFormatter
import app.auth.VkErrorMapper
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import auth.data.ValidationScreenData
import callbacks.ValidationCallback
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The host's start of a phone validation before auth (the validation's log names it): the server
 * sends [phone] a code and the auth activity opens at the phone's code step; the server's refusal
 * is shown as a toast in [context].
 */
class VkValidatePhoneDelegate(private val context: Context, disableEnterPhone: Boolean = false) {

    /**
     * Loading is not shown, and a success message appears as a toast just like a failure.
     */
    private val view = object : PhoneView {
        override fun setLoading(isLoading: Boolean) {}
        override fun showSuccess(text: String) = showFailure(text)
        override fun showFailure(text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        override fun showBlockedError(vkError: VkErrorMapper.VkError) = showFailure(vkError.text)
    }

    private val presenter = PhoneValidatePresenter(view, DefaultAuthRouter(context, disableEnterPhone, null))

    /**
     * Each call starts a new validation; the Disposable comes from the presenter and is the
     * caller's to keep or dispose.
     */
    fun validatePhone(phone: String, callback: ValidationCallback = ValidationCallback.default()): Disposable =
        presenter.validatePhone(
            ValidationScreenData.PhoneValidationData(phone, PhoneFormatter.format(context, phone), ""),
            AuthPhoneResult(AuthMethod.BY_PHONE),
            false,
            callback
        )
}
