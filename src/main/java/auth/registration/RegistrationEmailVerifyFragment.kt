/*
 * Registration screen where the user enters the email code. Its companion builds the screen's
 * arguments, and the screen makes an EmailVerifyPresenterImpl from them. The arguments always
 * start in ExpiredState, which makes the presenter send the first code when the view attaches.
 */
package auth.registration

import android.os.Bundle
import app.verify.BaseVerifyFragment
import app.verify.CodeState
import app.verify.VerifyStep
import auth.data.ValidationScreenData
import stats.AuthSupportType

class RegistrationEmailVerifyFragment :
    BaseVerifyFragment<RegistrationEmailVerifyPresenter>(),
    RegistrationEmailVerifyView {

    override val analyticScreen: AuthSupportType
        get() = AuthSupportType.REGISTRATION_EMAIL_VERIFY

    override fun initInjection() {
        // The view attaches here, and that attach can send the first code.
        requirePresenter().attachView(this)
    }

    override fun constructPresenter(savedInstanceState: Bundle?): RegistrationEmailVerifyPresenter {
        return EmailVerifyPresenterImpl(
            requireContext(),
            codeState,
            savedInstanceState,
            sid,
            verifyStep
        )
    }

    companion object {
        fun newArgs(signUpValidationData: ValidationScreenData, confirmationSid: String): Bundle =
            createArguments(signUpValidationData, confirmationSid)

        /**
         * The masked phone becomes the phone shown on screen. The validation data is wrapped in a
         * ValidationStep so the presenter can read it later.
         */
        fun createArguments(signUpValidationData: ValidationScreenData, confirmationSid: String): Bundle {
            return BaseVerifyFragment.createArguments(
                signUpValidationData.maskedPhone,
                confirmationSid,
                VerifyStep.ValidationStep(signUpValidationData),
                CodeState.ExpiredState()
            )
        }
    }
}
