/*
 * Describes the presenter side of the sign-up entry screen and two small helpers that the
 * presenter uses. The default authConfig is rebuilt from AuthLib's shared sign-up holder on every
 * read, so it always reflects skipAllowed at that moment. SignUpState writes straight into a
 * SignUpDataHolder. RegistrationDelegate either hands a phone to the navigator's code step or
 * tells every AuthLib listener onNext.
 */
package auth.signup

import app.auth2.AuthLib
import app.auth2.AuthPhoneResult
import app.auth2.SignUpDataHolder
import auth.VerificationInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import oauth.OAuthService

/**
 * What the sign-up entry screen asks of its presenter.
 */
interface SignUpContract {

    /** How the entry screen looks: the skip button shows when the sign-up may skip the phone. */
    class ViewConfig(val isSkipAllowed: Boolean)

    class Config(val viewConfig: ViewConfig)

    /**
     * This is a getter, not a stored value: each read builds a new Config, so a change to
     * skipAllowed shows up on the next read.
     */
    val authConfig: Config
        get() = Config(ViewConfig(AuthLib.signUpDataHolder.skipAllowed))

    fun onContinueClicked()
    fun onSkipClicked()
    fun clearLogin()
    fun openService(service: OAuthService)
    fun setLogin(value: String)
}

/** The entry screen's requests answer on the main thread. */
internal fun <T : Any> Observable<T>.applyBase(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** What the running sign-up keeps about the entry: whether it goes without a password, how it started. */
internal class SignUpState(private val holder: SignUpDataHolder) {
    fun setPasswordless(passwordless: Boolean) {
        // The holder keeps the inverse flag, so passing true stores passwordRequired = false.
        holder.passwordRequired = !passwordless
    }

    fun updateAuthMetaInfo(metaInfo: AuthPhoneResult) {
        holder.metaInfo = metaInfo
    }
}

/** Starts the registration: with a phone its code step, without one the first sign-up step. */
internal class RegistrationDelegate(private val navigator: SignUpNavigator) {
    /**
     * login is not read here; only phone and result reach the navigator.
     */
    fun startRegistration(login: String?, phone: String, result: VerificationInfo) =
        navigator.routeToPhoneConfirm(phone, result, true)

    /**
     * This goes to every listener registered with AuthLib, not through the navigator.
     */
    fun startWithoutPhone() = AuthLib.notifyCallbacks { it.onNext() }
}
