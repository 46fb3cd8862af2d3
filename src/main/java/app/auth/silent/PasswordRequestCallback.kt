/*
 * Connects the extend-token manager's callback to the controller. Success restarts the silent
 * sign-in; failure is reported through the controller's own callback.
 */
package app.auth.silent

import app.auth2.AuthPhoneResult
import app.auth2.VkExtendTokenManager
import auth.ExtendedSilentToken
import io.reactivex.rxjava3.disposables.CompositeDisposable
import jalsavel.AuthInfoItem

/**
 * Ends the password prompt of a silent sign-in: with the extended token the account signs in
 * again; without it the failure counts as handled.
 */
internal class PasswordRequestCallback(
    private val jalsaVelInfo: AuthInfoItem,
    private val owner: JalsaVelController,
    private val authMetaInfo: AuthPhoneResult,
    private val disposable: CompositeDisposable
) : VkExtendTokenManager.Callback {

    override fun onSuccess(extendedSilentToken: ExtendedSilentToken) {
        // copy keeps every other field of the item and puts in the new token, its uuid as state
        // and its expiry time.
        val extended = jalsaVelInfo.copy(
            state = extendedSilentToken.silentTokenUuid,
            token = extendedSilentToken.silentToken,
            tokenExpireTime = extendedSilentToken.expireTime
        )
        // The same meta info and disposable are passed along, so the restart stays inside the
        // original flow.
        owner.startJalsaVel(extended, authMetaInfo, disposable)
    }

    override fun onFailure() {
        owner.callback.onFailureHandled()
    }
}
