/*
 * Implements the auth screens' model with fixed defaults and leaves host choices to abstract
 * members. Phone validation goes straight to the API, the country comes from the device locale,
 * and phone and name checks use fixed patterns. Legal links and the terms state are read from the
 * subclass. Redirects and exchange logins pass to performLogin and exchangeLogin, and runCommand
 * runs an avatar command off the main thread.
 */
package auth.flow2

import android.content.Context
import android.net.Uri
import api.ApiResponse
import app.auth2.AuthView
import app.auth2.LegalLink
import app.auth2.NativeAuth
import app.info.AppInfo
import auth.ExchangeLoginData
import auth.VerificationInfo
import authui.R
import com.google.i18n.phonenumbers.PhoneNumberUtil
import commands.SetAvatarCommand
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import superapp.bridge.superappApi
import ui.countries.Country
import java.util.Locale
import java.util.regex.Pattern

/**
 * The kit's auth model (AuthView) that the auth screens ask: phone validation on the API, the
 * device's country, the legal links. What a host decides (its OAuth handler, links, terms state,
 * what follows a sign-in) is left to the subclass.
 */
abstract class IdentityFragmentDelegate(context: Context) : AuthView {

    /**
     * Falls back to the context itself when applicationContext is null. Otherwise an activity
     * passed in is not held.
     */
    val appContext: Context = context.applicationContext ?: context

    /** How outside providers' results reach the screens. */
    abstract val settings: AuthView.OAuthHandler

    abstract val isSkipAllowed: Boolean

    abstract var adsAcceptanceState: AuthView.TermsAcceptance

    abstract val isAuthEnabled: Boolean

    abstract fun getPrivacyUrl(countryIsoCode: String): String

    abstract fun getTermsUrl(countryIsoCode: String): String

    /** What follows a sign-in that picked an avatar ([avatarFileUri]). */
    abstract fun performLogin(authResult: ApiResponse, avatarFileUri: Uri)

    abstract fun exchangeLogin(authResult: ApiResponse): Observable<ExchangeLoginData>

    /** Runs [command] on the IO scheduler. */
    protected fun runCommand(command: SetAvatarCommand): Observable<Boolean> =
        Observable.fromCallable { command.execute(appContext, AppInfo.apiManager) }.subscribeOn(Schedulers.io())

    override val termsAcceptance: AuthView.TermsAcceptance
        get() = adsAcceptanceState

    /**
     * The terms state is stored only in the subclass's adsAcceptanceState, which termsAcceptance
     * reads back.
     */
    override fun setTermsAcceptance(terms: AuthView.TermsAcceptance) {
        adsAcceptanceState = terms
    }

    /** Phone numbers have 7 to 15 digits (E.164). */
    override val minPhoneLength: Int = 7

    override val maxPhoneLength: Int = 15

    /** The country of the device's locale, with its dialling code. */
    override fun getCountry(): Country = Locale.getDefault().let {
        // The default locale's region goes to libphonenumber. For DE it yields 49, giving "49",
        // while an unknown or empty region yields 0 and so an empty code.
        Country(PhoneNumberUtil.getInstance().getCountryCodeForRegion(it.country).takeIf { code -> code > 0 }?.toString().orEmpty(), it.country, it.displayCountry)
    }

    /**
     * Sends a code (auth.validatePhone). The password step passes the running validation's sid as [phone]
     * (its PasswordData.phone, which SignUpPresenter fills with the sid) and the login typed as [fullName].
     */
    override fun validatePhone(
        phone: String?,
        fullName: String?,
        couldCall: Boolean,
        sendVerification: Boolean,
        strictFullName: Boolean,
        doNotValidateFullName: Boolean
    ): Observable<VerificationInfo> = superappApi.auth.validatePhone(phone, fullName, false, couldCall, sendVerification)

    /**
     * The country is ignored, so every country gets the same 7 to 15 range.
     */
    override fun observePhoneLength(currentCountry: Country?): Single<Pair<Int, Int>> =
        Single.just(minPhoneLength to maxPhoneLength)

    /**
     * Returns a function, so the links and their strings are built again each time the screens
     * call it.
     */
    override fun getUserAgreementLinks(): () -> List<LegalLink> = {
        listOf(
            LegalLink(getTermsLink(), appContext.getString(R.string.vk_auth_terms_link), appContext.getString(R.string.vk_auth_terms_link_inline)),
            LegalLink(getPrivacyLink(), appContext.getString(R.string.vk_auth_privacy_link), appContext.getString(R.string.vk_auth_privacy_link_inline))
        )
    }

    /** The kit offers no outside provider data of its own. */
    override fun getSocialAuthProvidersData(): NativeAuth = object : NativeAuth {}

    /**
     * Email and social sign-in are both switched by the single isAuthEnabled flag.
     */
    override fun isEmailAuthEnabled(): Boolean = isAuthEnabled

    override fun isSocialAuthEnabled(): Boolean = isAuthEnabled

    /**
     * The redirect's uri is handed on as performLogin's avatar file uri.
     */
    override fun handleAuthRedirect(authResult: ApiResponse, uri: Uri) = performLogin(authResult, uri)

    override fun getExchangeLoginData(authResult: ApiResponse): Observable<ExchangeLoginData> = exchangeLogin(authResult)

    override fun getAuthSource(): String? = null

    override fun getOAuthService(): AuthView.OAuthHandler = settings

    override fun getInitialPhone(): String? = null

    /** Letters, spaces, hyphens and apostrophes. */
    override fun getNamePattern(): Pattern = Pattern.compile("^[\\p{L}' -]+$")

    /** An optional plus and 7 to 15 digits. */
    override fun getPhonePattern(): Pattern = Pattern.compile("^\\+?\\d{7,15}$")

    /**
     * The links for a country code come from the subclass's URL methods.
     */
    override fun getTermsLink(iso: String): String = getTermsUrl(iso)

    override fun getPrivacyLink(iso: String): String = getPrivacyUrl(iso)
}
