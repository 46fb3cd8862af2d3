/*
 * Declares the callbacks through which the auth flow hands its results, errors and navigation
 * requests (support, OAuth, restore, libverify) to an observer. The interface holds no state and
 * fixes no call order, so each implementer decides how to react to every event.
 */
package auth.flow2

import app.phone.verification.BanRouterInfo
import app.phone.verification.PassportRouterInfo
import app.phone.verification.VerificationOutcome
import auth.data.EmailRequiredData
import auth.data.ValidationScreenData
import authflow.ValidatePhoneData
import oauth.OAuthInfo

/**
 * Receives the events of the auth flow.
 */
interface AuthFlowListener {
    fun onValidationResult(screenData: EmailRequiredData)

    fun onPhoneValidationData(validation: ValidatePhoneData)

    fun onEmailResult(banInfo: BanRouterInfo)

    fun onCodeRequested(phone: String?)

    fun onStepChanged(step: Int)

    fun onConsentChanged(isInternal: Boolean, fromCallback: Boolean)

    fun onAuthError(apiError: AuthError)

    fun onLibVerifyRequired(signUpData: ValidationScreenData.EmailValidationData)

    fun onSupportAction(routerInfo: PassportRouterInfo)

    fun onOAuthRequired(info: OAuthInfo)

    fun onRestoreRequested(externalInfo: VerificationOutcome)
}
