package app.auth2

import android.net.Uri
import android.util.Patterns
import api.ApiResponse
import auth.ExchangeLoginData
import auth.VerificationInfo
import authres.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import oauth.OAuthAvailability
import superapp.bridge.ServiceLocator
import superapp.bridge.superappApi
import ui.countries.Country
import java.util.Locale
import java.util.regex.Pattern

/**
 * The auth model the kit makes for itself (AuthLibBridge.init) unless the host sets its own: it
 * works from what the host gave at start, AccountManager's config (the app's name and the service
 * terms), read anew on each call.
 */
class DefaultAuthModel : AuthView {

    private val config: PayCheckoutHandler
        get() = AccountManager.getConfig()

    private var terms = AuthView.TermsAcceptance.UNKNOWN

    override val termsAcceptance: AuthView.TermsAcceptance
        get() = terms

    override fun setTermsAcceptance(terms: AuthView.TermsAcceptance) {
        this.terms = terms
    }

    /** A full number (with its dialing code) has 7 to 15 digits; E.164 allows no more. */
    override val minPhoneLength: Int = 7

    override val maxPhoneLength: Int = 15

    /** The device's country; the platform names no dialing code for it. */
    override fun getCountry(): Country = Locale.getDefault().let { Country("", it.country, it.displayCountry) }

    /**
     * Sends a code (auth.validatePhone). The password step passes the running validation's sid as
     * [phone] (its PasswordData.phone) and the phone typed as [fullName]; [couldCall] allows a call
     * instead of an SMS, [sendVerification] the Libverify check. The request takes no name.
     */
    override fun validatePhone(
        phone: String?,
        fullName: String?,
        couldCall: Boolean,
        sendVerification: Boolean,
        strictFullName: Boolean,
        doNotValidateFullName: Boolean
    ): Observable<VerificationInfo> = superappApi.auth.validatePhone(phone, fullName, false, couldCall, sendVerification)

    override val countries: Observable<List<Country>>
        get() = Observable.just(listOf(getCountry()))

    override fun observePhoneLength(currentCountry: Country?): Single<Pair<Int, Int>> =
        Single.just(minPhoneLength to maxPhoneLength)

    /** The service's user agreement (opened in the device's language) and privacy policy; null without them. */
    private fun agreement(): UserAgreementInfo? {
        val userAgreement = config.serviceUserAgreement ?: return null
        return LocalizedAgreementLinks(userAgreement, config.servicePrivacyPolicy.orEmpty(), null)
    }

    /** The service's two documents, none when the host gave no terms. */
    override fun getUserAgreementLinks(): () -> List<LegalLink> = {
        val context = config.appContext
        agreement()?.let {
            listOf(
                LegalLink(it.clientUserAgreementLink, context.getString(R.string.vk_auth_model_terms), context.getString(R.string.vk_auth_model_terms_inline)),
                LegalLink(it.clientPrivacyPolicyLink, context.getString(R.string.vk_auth_model_privacy), context.getString(R.string.vk_auth_model_privacy_inline))
            )
        }.orEmpty()
    }

    override fun getSocialAuthProvidersData(): NativeAuth = object : NativeAuth {}

    override fun isEmailAuthEnabled(): Boolean = true

    /** True when any outside provider's SDK is present. */
    override fun isSocialAuthEnabled(): Boolean = OAuthAvailability.availableServices.isNotEmpty()

    override fun handleAuthRedirect(authResult: ApiResponse, uri: Uri) {
        ServiceLocator.linksBridge.openUrl(config.appContext, uri)
    }

    /** The kit's requests issue no exchange token for a sign-in. */
    override fun getExchangeLoginData(authResult: ApiResponse): Observable<ExchangeLoginData> =
        Observable.just(ExchangeLoginData.EMPTY)

    /** The host app's name (SdkSession's auth model data). */
    override fun getAuthSource(): String? = config.authModelData?.appName

    override fun getOAuthService(): AuthView.OAuthHandler = AuthView.OAuthHandler.DEFAULT

    override fun getInitialPhone(): String? = null

    override fun getNamePattern(): Pattern = NAME_PATTERN

    override fun getPhonePattern(): Pattern = Patterns.PHONE

    /** The service's user agreement, the same for every country; "" without service terms. */
    override fun getTermsLink(iso: String): String = agreement()?.clientUserAgreementLink.orEmpty()

    override fun getPrivacyLink(iso: String): String = agreement()?.clientPrivacyPolicyLink.orEmpty()

    private companion object {
        val NAME_PATTERN: Pattern = Pattern.compile("[\\p{L}\\p{M}' -]+")
    }
}
