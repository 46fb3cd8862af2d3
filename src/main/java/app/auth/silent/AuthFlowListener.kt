/*
 * Declares the callbacks an auth flow uses to pass its outcome on: email validation, alternative
 * auth, phone validation or a password-login update. AlternativeAuthData carries the optional
 * providers and pre-fill values for the alternative route.
 */
package app.auth.silent

import auth.data.ValidationScreenData.EmailValidationData
import app.auth.token.PasswordLoginData
import app.auth2.AuthPhoneResult
import auth.data.ValidationScreenData
import oauth.OAuthService
import ui.countries.Country

internal interface AuthFlowListener {
    fun onAuthResult(data: EmailValidationData)

    fun onAlternativeAuth(data: AlternativeAuthData)

    fun onValidatePhone(data: ValidationScreenData.PhoneValidationData)

    fun onServiceUpdate(data: PasswordLoginData)

    /**
     * Every field has a default (null, an empty list or false), so a caller can build it with only
     * the values it has.
     */
    data class AlternativeAuthData(
        val secondaryAuth: OAuthService? = null,
        val externalServices: List<OAuthService> = emptyList(),
        val preFillCountry: Country? = null,
        val preFillPhoneWithoutCode: String? = null,
        val validatePhoneSid: String? = null,
        val authMetaInfo: AuthPhoneResult? = null,
        val isEmailAvailable: Boolean = false,
        val loginSource: String? = null,
        val removeVkcLogo: Boolean = false
    )
}
