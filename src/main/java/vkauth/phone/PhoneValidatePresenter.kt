/*
 * Asks the auth provider to validate a phone session and, on success, sends the result to the auth
 * screen through the router. The view shows loading while the request runs. On failure the view
 * shows either a blocked error or a general validation error. Before the screen opens, a listener
 * that wraps the caller's callback is registered with AuthLib, so the later outcome of the auth
 * flow reaches that callback.
 */
package vkauth.phone

import api.ApiException2
import authflow.ValidatePhoneData
import authlib.AuthComponents
import app.auth2.AuthLib
import app.auth2.AuthPhoneResult
import app.auth.VkErrorMapper
import callbacks.ValidationCallback
import app.util.AppLog
import io.reactivex.rxjava3.disposables.Disposable as Subscription
import superapp.bridge.superappApi
import auth.data.LibverifyScreenData
import auth.data.ValidationScreenData

internal class PhoneValidatePresenter(
    private val view: PhoneView,
    private val router: AuthRouter
) {

    fun validatePhone(
        screenData: ValidationScreenData,
        authMetaInfo: AuthPhoneResult,
        isOAuth: Boolean,
        callback: ValidationCallback = ValidationCallback.default()
    ): Subscription {
        val libAuthProvider = superappApi.auth
        val phone = screenData.displayPhone
        // The settings flag only applies when a phone number is present
        val isFromRestore = phone != null && phone.isNotBlank()
        // isFromRestore is false for a null phone and for a blank one such as "  ", and true for
        // any other text.
        return libAuthProvider.validatePhone(screenData.sid, phone, false, isFromRestore)
            .doOnSubscribe { view.setLoading(true) }
            .doFinally { view.setLoading(false) }
            .subscribe({ verificationInfo ->
                screenData.sid = verificationInfo.sid
                // The sid set above, plus attempts and response, update the same screenData object
                // in place; that object then goes into ValidatePhoneData.
                screenData.attempts = verificationInfo.attempts
                screenData.response = verificationInfo
                val signUpData = screenData.displayPhone?.let {
                    LibverifyScreenData.SignUpData.create(AuthComponents.appContext, it, verificationInfo)
                }
                val validatePhoneData = ValidatePhoneData(
                    isOAuth = isOAuth,
                    screenData = screenData,
                    sid = screenData.sid,
                    signUpData = signUpData,
                    authMetaInfo = authMetaInfo
                )
                // The listener is registered before openAuth, so it is already in place when the
                // auth screen reports its result.
                AuthLib.addCallback(ValidationCallbackAdapter(callback))
                router.openAuth(validatePhoneData)
            }, { e ->
                AppLog.logDebugTagged("[VkValidatePhoneDelegate] phone validation failed")
                val error = VkErrorMapper.toVkError(AuthComponents.appContext, e)
                // Only an API error with code 1000 is shown as blocked. Any other failure,
                // including errors that are not API errors, goes to showValidationError.
                if (e is ApiException2 && e.code == 1000) {
                    view.showBlockedError(error)
                } else {
                    view.showValidationError(error)
                }
                // In every error case the callback receives the failure after the view has been
                // updated.
                callback.onError(e)
            })
    }

    companion object

}
