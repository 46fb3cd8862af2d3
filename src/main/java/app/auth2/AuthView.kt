package app.auth2

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import api.ApiResponse
import auth.ExchangeLoginData
import auth.VerificationInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.regex.Pattern
import ui.countries.Country

/**
 * View for validation and communication with sign up flow
 */
interface AuthView {

    /**
     * This starts from whatever the implementation holds. UNKNOWN means the user has neither
     * accepted nor declined the terms.
     */
    val termsAcceptance: TermsAcceptance

    /**
     * Helpful method for setting the terms acceptance state.
     */
    fun setTermsAcceptance(terms: TermsAcceptance)

    val minPhoneLength: Int

    val maxPhoneLength: Int

    fun getCountry(): Country

    fun validatePhone(
        phone: String?,
        fullName: String?,
        couldCall: Boolean,
        sendVerification: Boolean,
        strictFullName: Boolean = true,
        doNotValidateFullName: Boolean = false
    ): Observable<VerificationInfo>

    val countries: Observable<List<Country>>

    /**
     * The pair holds the phone length bounds for the given country. A null country is allowed.
     */
    fun observePhoneLength(currentCountry: Country?): Single<Pair<Int, Int>>

    /**
     * Get all the configured legal links
     */
    fun getUserAgreementLinks(): () -> List<LegalLink>

    /**
     * This is used by LegalLinksText at construction, and the returned function is called again on
     * every read.
     */
    fun getSocialAuthProvidersData(): NativeAuth

    fun isEmailAuthEnabled(): Boolean

    fun isSocialAuthEnabled(): Boolean

    fun handleAuthRedirect(authResult: ApiResponse, uri: Uri)

    fun getExchangeLoginData(authResult: ApiResponse): Observable<ExchangeLoginData>

    fun getAuthSource(): String?

    fun getOAuthService(): OAuthHandler

    fun getOAuthHandler(): OAuthHandler = getOAuthService()

    fun getInitialPhone(): String?

    fun getNamePattern(): Pattern

    fun getPhonePattern(): Pattern

    /**
     * @param iso iso id of the country
     * @return the link to the terms of service
     */
    fun getTermsLink(iso: String = getCountry().isoCode): String

    /**
     * @param iso iso id of the country
     * @return the link to the privacy policy
     */
    fun getPrivacyLink(iso: String = getCountry().isoCode): String

    /**
     * Interface to perform some actions on activity result of OAuth providers
     */
    interface OAuthHandler {
        fun bind(fragment: Fragment, facebookTokenListener: FacebookAuthBinder)

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

        companion object {

            // This no-op handler ignores binding and activity results, so no OAuth result is ever
            // delivered through it.
            val DEFAULT: OAuthHandler = object : OAuthHandler {
                override fun bind(fragment: Fragment, facebookTokenListener: FacebookAuthBinder) {}

                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
            }
        }
    }

    interface FacebookAuthBinder

    /**
     * Representation of the terms acceptance state.
     */
    enum class TermsAcceptance {
        /**
         * This is the initial state, before the user has chosen.
         */
        UNKNOWN,
        ACCEPTED,
        NOT_ACCEPTED
    }
}
