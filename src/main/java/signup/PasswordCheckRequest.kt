package signup

import superapp.bridge.ServiceLocator
import io.reactivex.rxjava3.core.Single
import account.dto.AuthResponse
import app.auth2.SignUpDataHolder

class PasswordCheckRequest(private val signUpData: SignUpDataHolder) {

    /**
     * Sends the password together with the stored name, birthday and phone to the sign-up
     * endpoint. A missing birthday is sent as null.
     */
    fun checkPassword(password: String): Single<AuthResponse> =
        ServiceLocator
            .getApi()
            .getSignUpApi()
            .signUp(
                password = password,
                firstName = signUpData.firstName,
                lastName = signUpData.lastName,
                birthday = signUpData.birthday?.toRequestString(),
                phone = signUpData.phone
            )
}
