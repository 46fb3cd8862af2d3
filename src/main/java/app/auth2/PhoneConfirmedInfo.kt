/*
 * Bundles the inputs for handling a confirmed phone; create picks the handler by nextStep.
 */
package app.auth2

import auth.ConfirmResponse
import auth.data.ValidationScreenData

data class PhoneConfirmedInfo(
    val signUpValidationData: ValidationScreenData,
    val vkAuthConfirmResponse: ConfirmResponse,
    val authDelegate: AuthActionsDelegate,
    val nextStep: ConfirmResponse.NextStep,
)
