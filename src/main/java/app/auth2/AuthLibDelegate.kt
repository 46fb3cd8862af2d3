/*
 * Connects the identity sign-in flow to the host's account services. Settings and flags come from
 * the checkout data given at construction, while URLs, ad consent and the auth switch come from
 * AccountManager. After sign-in, exchangeLogin either returns an empty result at once or stores
 * the token and confirms it with a profile fetch. performLogin sets the avatar first and then
 * fetches the profile.
 */
package app.auth2

import android.content.Context
import android.net.Uri
import android.util.Log
import app.core.TokenStorage
import app.info.AppInfo
import auth.ExchangeLoginData
import auth.flow2.IdentityFragmentDelegate
import api.ApiResponse
import com.google.i18n.phonenumbers.PhoneNumberUtil
import commands.SetAvatarCommand
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ui.countries.Country
import account.dto.ShortProfile
import kotlin.Function0
import superapp.bridge.ServiceLocator
import java.util.Locale

@Suppress("CheckResult")
open class AuthLibDelegate(
    context: Context, data: PayCheckoutHandler.CheckoutData
) : IdentityFragmentDelegate(context) {

    override val settings = data.settings
    override val isSkipAllowed = data.allowSkip
    val phone = data.phone
    /**
     * When true, exchangeLogin neither saves the token nor checks it.
     */
    private val exchangeLogin = data.exchangeLogin
    private val silent = data.silent


    /**
     * Each read builds a new request, and the profile is saved to storage on an io thread before
     * it is delivered on the main thread.
     */
    val accountInfo: Single<ShortProfile>
        get() = ServiceLocator.superappApi.account.sendGetProfileShortInfo()
            .observeOn(Schedulers.io())
            .doOnSuccess(::storeUserInfo)
            .observeOn(AndroidSchedulers.mainThread())

    /** The countries of every dialling code, by name. */
    override val countries: Observable<List<Country>>
        get() = Observable.fromCallable {
            val phones = PhoneNumberUtil.getInstance()
            // There is one entry per region of each calling code, so code 1 yields an entry for
            // every region that shares it. Names use the default locale, and non-geographic
            // regions are dropped.
            phones.supportedCallingCodes.flatMap { code -> phones.getRegionCodesForCountryCode(code).map { Country(code.toString(), it, Locale("", it).displayCountry) } }
                .filter { it.isoCode != PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY }.sortedBy { it.name }
        }


    /**
     * The country code is ignored: every country gets the same configured URL, or an empty string
     * when none is set.
     */
    override fun getPrivacyUrl(countryIsoCode: String): String {
        return AccountManager.getConfig().servicePrivacyPolicy.orEmpty()
    }

    override fun getTermsUrl(countryIsoCode: String): String {
        return AccountManager.getConfig().serviceUserAgreement.orEmpty()
    }

    override var adsAcceptanceState: AuthView.TermsAcceptance
        get() {
            // The value is stored as the enum name. Reading uppercases it with Locale.US, and an
            // absent or unmatched value gives UNKNOWN.
            val savedState = AccountManager.preferences.keyValueStorage.get("__VkConnect_AdsAcceptance__")
            return savedState?.let {
                try {
                    enumValueOf<AuthView.TermsAcceptance>(it.uppercase(Locale.US))
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            } ?: AuthView.TermsAcceptance.UNKNOWN
        }
        set(value) {
            AccountManager.preferences.keyValueStorage.put("__VkConnect_AdsAcceptance__", value.name)
        }

    override val isAuthEnabled: Boolean
        get() = AccountManager.isAuthEnabled


    /** Whether auth is on (the host's AccountManager.isAuthEnabled), read on subscription. */
    fun getObserveCheckFlag(): Observable<Boolean> {
        return Observable.fromCallable { isAuthEnabled }
    }


    /**
     * Both branches ignore the loaded profile and log failures under the AuthLib tag; silent only
     * picks which pair of handlers is used.
     */
    override fun performLogin(authResult: ApiResponse, avatarFileUri: Uri) {
        registerWithAvatar(authResult, avatarFileUri).also {
            when {
                silent -> it.subscribe(::onResultIgnored, ::logAuthError)
                else -> it.subscribe(::onExchangeIgnored, ::logExchangeError)
            }
        }
    }

    override fun exchangeLogin(authResult: ApiResponse): Observable<ExchangeLoginData> {
        return when {
            // Nothing is stored on this path, so the current token is left as it is.
            exchangeLogin -> Observable.just(ExchangeLoginData.EMPTY).observeOn(AndroidSchedulers.mainThread())

            else -> {
                // Credentials are set and the token is saved before the profile request is built.
                AppInfo.instance.setCredentials(authResult.accessToken, authResult.secret)
                TokenStorage.saveToken(appContext, authResult.userId, authResult.accessToken, authResult.secret, true)
                // The profile is fetched only to confirm the token works. Its result is replaced
                // by an empty exchange result, and the token is removed when the request fails (unless
                // another session's token has replaced it meanwhile).
                accountInfo.toObservable().map(::emptyExchangeLogin)
                    .doOnError { if (app.core.ApiConfig.accessToken == authResult.accessToken) removeAccessToken(this) }
            }
        }
    }

    /**
     * The profile is fetched for each item the avatar command emits. If the command fails, no
     * fetch happens and the error reaches the subscriber.
     */
    private fun registerWithAvatar(authResult: ApiResponse, avatarFileUri: Uri): Observable<ShortProfile> {
        return runCommand(SetAvatarCommand(
            authResult.userId,
            avatarFileUri.toString())
        )
            .flatMap { accountInfo.toObservable() }
    }

    companion object {

        private fun storeUserInfo(info: ShortProfile) {
            AccountManager.userInfoStorage.setAuthData(info)
        }

        /**
         * Drops the profile, since only its successful arrival matters.
         */
        private fun emptyExchangeLogin(info: ShortProfile): ExchangeLoginData {
            return ExchangeLoginData.EMPTY
        }

        /**
         * It lives in the companion, so the delegate is passed in to reach its appContext.
         */
        private fun removeAccessToken(delegate: AuthLibDelegate) {
            AccountManager.onTokenRemoved(delegate.appContext)
        }

        private fun onResultIgnored(info: ShortProfile) {

        }

        private fun onExchangeIgnored(info: ShortProfile) {

        }

        private fun logAuthError(error: Throwable) {
            Log.e("AuthLib", "", error)
        }

        private fun logExchangeError(error: Throwable) {
            Log.e("AuthLib", "", error)
        }
    }
}
