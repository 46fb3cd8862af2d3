/*
 * Passes a chosen silent account to the configured exchanger, with the button sign-in method.
 */
package launcher

import app.auth2.AccountManager
import app.auth2.AuthMethod
import io.reactivex.rxjava3.disposables.Disposable
import jalsavel.AuthInfoItem

/**
 * Hands a chosen silent account to the host's SilentTokenExchanger (set in SdkSession), which
 * exchanges its token itself; without an exchanger nothing happens.
 */
class SilentAuthLauncher(private val context: SilentAuthContext) {

    fun authenticate(user: AuthInfoItem): Disposable {
        // Runs synchronously; when no exchanger is set, the call is skipped.
        AccountManager.getConfig().silentTokenExchanger?.exchange(user, context, AuthMethod.BUTTON)
        // Always returns an empty Disposable, because nothing here can be cancelled.
        return Disposable.empty()
    }
}
