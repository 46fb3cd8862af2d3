/*
 * Builds argument bundles for three phone-code flows and runs the matching verification screen.
 * Each companion factory wraps a different VerifyStep variant and hands it to
 * BaseVerifyFragment.createArgs. The step, mask and sid are later read back through base-class
 * members. There they pick the AuthSupportType reported for this screen and build the presenter,
 * which is then attached with this fragment as its host.
 */
package app.phoneverification

import android.os.Bundle
import app.verify.BaseVerifyFragment
import app.verify.CodeState
import app.verify.VerifyStep
import app.auth.request.AuthRequest
import auth.data.ValidationScreenData
import stats.AuthSupportType

class PhoneVerificationFragment : BaseVerifyFragment<PhoneVerificationView>(), PhoneVerificationHost {

    companion object {

        //auth
        fun createAuthArgs(
            phoneMask: String,
            authState: AuthRequest,
            validationSid: String,
            codeState: CodeState?,
            withUsername: Boolean,
            attempts: Int
        ): Bundle {
            // The username is passed only when requested and the credentials exist; in every other
            // case it is null.
            val username = if (withUsername) authState.credentials?.username else null
            // This is the only factory that supplies a username and wraps the attempt count inside
            // AuthStep.
            return BaseVerifyFragment.createArgs(
                phoneMask,
                validationSid,
                VerifyStep.AuthStep(authState, attempts),
                codeState,
                username, 0
            )
        }

        //sign up
        fun newArgsWithState(
            signUpValidationData: ValidationScreenData,
            validationSid: String,
            codeState: CodeState?
        ): Bundle {
            // Only this factory passes allowResend, taking it from the validation data; the other
            // two leave it out.
            return createArgs(
                phoneMask = signUpValidationData.maskedPhone,
                validationSid = validationSid,
                step = VerifyStep.ValidationStep(signUpValidationData),
                codeState = codeState,
                allowResend = signUpValidationData.isAllowResend
            )
        }

        //phone verification
        fun createPhoneArgs(
            note: String?,
            phoneMask: String,
            validationSid: String,
            resent: Boolean,
            codeState: CodeState?
        ): Bundle {
            // The CodeStep's first value is always null here, and the note may be null too.
            return createArgs(
                phoneMask,
                validationSid,
                VerifyStep.CodeStep(null, resent, note),
                codeState
            )
        }
    }

    override fun attachPresenter() {
        presenter.attachView(this)
    }


    override fun getVerificationType(): AuthSupportType {
        // No else branch is used, so a new VerifyStep subtype will not compile until it is mapped
        // here.
        return when (step) {
            is VerifyStep.CodeStep -> AuthSupportType.VERIFICATION_PHONE_VERIFY
            is VerifyStep.AuthStep -> AuthSupportType.PHONE_2FA_VERIFY
            is VerifyStep.ValidationStep -> AuthSupportType.REGISTRATION_PHONE_VERIFY
        }
    }

    override fun createPresenter(savedInstanceState: Bundle?): PhoneVerificationView {
        // Passing startActivityForResult as a function reference lets the presenter launch
        // activities whose results come back to this fragment.
        return PhoneVerificationPresenter(
            phoneMask,
            codeState(),
            savedInstanceState,
            validationSid,
            step,
            ::startActivityForResult
        )
    }

}
