package app.auth2

import android.content.Context
import android.net.Uri
import android.util.Log
import app.core.TokenStorage
import app.info.AppInfo
import auth.ExchangeLoginData
import auth.flow2.IdentityFragmentDelegate
import api.ApiResponse
import commands.SetAvatarCommand
import fx.Observable
import fx.s_2
import account.dto.ShortProfile
import kotlin.Function0
import superapp.bridge.ServiceLocator
import java.util.Locale

@Suppress("CheckResult")
open class AuthLibDelegate(
    context: Context, data: VkPayCheckoutHandler.CheckoutData
) : IdentityFragmentDelegate(context) {

    override val settings = data.settings
    override val isSkipAllowed = data.allowSkip
    val phone = data.phone
    private val exchangeLogin = data.exchangeLogin
    private val silent = data.silent


    /**
     * Each read builds a new request, and the fetched profile is saved to user info storage as it
     * passes through.
     */
    val accountInfo: s_2<ShortProfile>
        get() = ServiceLocator.superappApi.account.sendGetProfileShortInfo()
            .v(ay.a_2.a())
            .n(::storeUserInfo)
            .v(ex.c_2.e())

    override val countries: Function0<List<Country>>
        get() = AccountManager.clientConfig.countries


    override fun getPrivacyUrl(countryIsoCode: String): String {
        // The country code is ignored, so every country gets the same privacy URL.
        return AccountManager.clientConfig.privacyPolicyUrl
    }

    override fun getTermsUrl(countryIsoCode: String): String {
        return AccountManager.clientConfig.termsUrl
    }

    override var adsAcceptanceState: AuthView.TermsAcceptance
        get() {
            val savedState = AccountManager.preferences.keyValueStorage.get("__VkConnect_AdsAcceptance__")
            return savedState?.let {
                try {
                    // Stored names are uppercased with Locale.US so matching does not depend on
                    // the device locale. Unknown or corrupted values fall back to UNKNOWN instead
                    // of throwing.
                    enumValueOf<AuthView.TermsAcceptance>(it.uppercase(Locale.US))
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            } ?: AuthView.TermsAcceptance.UNKNOWN
        }
        set(value) {
            // The enum name is written as-is, which the getter reads back after uppercasing.
            AccountManager.preferences.keyValueStorage.put("__VkConnect_AdsAcceptance__", value.name)
        }

    override val isAuthEnabled: Boolean
        get() = AccountManager.isAuthEnabled


    fun getObserveCheckFlag(): Observable<Boolean> {
        return ServiceLocator.superappApi.flags.observe()
    }


    /**
     * Silent mode and exchange mode use different subscribe overloads. In both, success is ignored
     * and errors are only logged.
     */
    override fun performLogin(authResult: ApiResponse, avatarFileUri: Uri) {
        registerWithAvatar(authResult, avatarFileUri).also {
            when {
                silent -> it.e(::onResultIgnored, ::logAuthError)
                else -> it.f0(::onExchangeIgnored, ::logExchangeError)
            }
        }
    }

    override fun exchangeLogin(authResult: ApiResponse): Observable<ExchangeLoginData> {
        return when {
            // When exchange login is set, no credentials are stored and an empty result is emitted
            // at once.
            exchangeLogin -> Observable.S(ExchangeLoginData.empty).V(ex.c_2.e())

            else -> {
                // Credentials are set and saved before the profile request, because that request
                // runs with the new token.
                AppInfo.instance.setCredentials(authResult.accessToken, authResult.secret)
                TokenStorage.saveToken(appContext, authResult.userId, authResult.accessToken, authResult.secret, true)
                // The profile is fetched only to confirm the token works. Its result is replaced
                // by an empty exchange result, and the token is removed once the stream ends.
                accountInfo.F().T(::emptyExchangeLogin).s { removeAccessToken(this) }
            }
        }
    }

    /**
     * The profile is fetched only after the avatar command finishes, so the stored profile
     * includes the new avatar.
     */
    private fun registerWithAvatar(authResult: ApiResponse, avatarFileUri: Uri): Observable<ShortProfile> {
        return runCommand(SetAvatarCommand(
            authResult.userId,
            avatarFileUri.toString())
        )
            .I { accountInfo.F() }
    }

    companion object {

        private fun storeUserInfo(info: ShortProfile) {
            AccountManager.userInfoStorage.setAuthData(info)
        }

        private fun emptyExchangeLogin(info: ShortProfile): ExchangeLoginData {
            return ExchangeLoginData.empty
        }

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
