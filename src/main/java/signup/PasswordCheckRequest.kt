package signup

import superapp.bridge.ServiceLocator
import io.reactivex.rxjava3.core.Single
import app.auth2.SignUpDataHolder
import app.model.Gender
import auth.SignUpResult

class PasswordCheckRequest(private val signUpData: SignUpDataHolder) {

    /**
     * Sends the password together with the stored name, gender, birthday and phone of the
     * confirmed validation session to the sign-up endpoint. A missing birthday is sent as null.
     */
    fun checkPassword(password: String): Single<SignUpResult> =
        ServiceLocator
            .getApi()
            .auth
            .registerUser(
                signUpData.firstName,
                signUpData.lastName,
                signUpData.name,
                Gender.valueOf(signUpData.gender.name),
                signUpData.phone,
                null,
                signUpData.sessionToken.orEmpty(),
                signUpData.login,
                false,
                signUpData.birthday?.let { "${it.day}.${it.month}.${it.year}" },
                password,
                signUpData.termsAccepted
            )
            .singleOrError()
}
