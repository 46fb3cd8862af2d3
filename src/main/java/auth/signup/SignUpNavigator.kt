/*
 * Turns a VerificationInfo returned by the server into screen data and passes it to the auth flow
 * router. The phone route bundles sign-up data and phone validation data, both built from the same
 * result, into a ValidatePhoneData tagged with a BY_PHONE auth result. The login route builds
 * login validation data for the code entry screen. The context is used for data creation and phone
 * formatting.
 */
package auth.signup

import android.content.Context
import app.auth.PhoneFormatter
import app.auth2.AuthFlowRouter
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth2.AuthView
import auth.VerificationInfo
import auth.data.LibverifyScreenData
import auth.data.ValidationScreenData
import authflow.ValidatePhoneData

class SignUpNavigator(
    private val context: Context,
    private val signUpModel: AuthView,
    private val signUpRouter: AuthFlowRouter
) {
    /**
     * allowResend goes to both the sign-up data and the validation data, so the two screens agree
     * on it.
     */
    fun routeToPhoneConfirm(
        phone: String,
        result: VerificationInfo,
        allowResend: Boolean
    ) {
        val signUpData = LibverifyScreenData.SignUpData.create(context,
            phone,
            result,
            true,
            true,
            allowResend)
        // The raw phone is kept alongside this display form; validation uses the raw one.
        val formattedPhone = PhoneFormatter.format(context, phone)
        val attempts = result.attempts
        val validationData = ValidationScreenData.PhoneValidationData(
            phone,
            formattedPhone,
            result.sid,
            attempts = attempts,
            response = result,
            isRetryAllowed = true,
            isCallAvailable = true,
            allowResend = allowResend)

        // The sid is passed both inside validationData and on its own.
        val data = ValidatePhoneData(
            false,
            validationData,
            result.sid,
            signUpData,
            AuthPhoneResult(authMethod = AuthMethod.BY_PHONE)
        )
        signUpRouter.onPhoneValidation(data)
    }

    fun routeToLoginConfirm(
        login: String,
        result: VerificationInfo
    ) {
        // Formats the server's phone mask, not the typed login; if formatOrNull returns null, the
        // typed login is displayed instead.
        val formattedLogin = PhoneFormatter.formatOrNull(result.phoneMask)
        val validationData = ValidationScreenData.LoginValidationData(
            login,
            formattedLogin ?: login,
            result.sid,
            true,
            true,
            result.attempts
        )
        signUpRouter.openEnterCode(validationData)
    }
}
