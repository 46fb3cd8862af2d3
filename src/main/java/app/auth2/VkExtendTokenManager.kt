/*
 * Opens the ask-password activity and turns its result into tokens, either asynchronously through
 * a Callback or by blocking for an access token. Only one prompt runs at a time. The volatile
 * enabled flag is cleared while a prompt is open and set again once it yields a result, fails or
 * ends. Calls made while the flag is false fail at once. After an extended-token result, the
 * provided hashes are matched to provider info and passed to silent token storage on an io thread.
 */
package app.auth2

import android.content.Context
import app.auth.silent2.VkExtendAccessTokenData
import app.auth.token.AskPasswordPartialToken
import app.auth.token.AuthResult
import app.auth.token.AuthResultExtendedToken
import app.auth.token.AuthResultNewToken
import app.auth.token.AuthResultUser
import app.auth.token.SilentTokenData
import app.auth.token.askPasswordResultSubject
import app.util.AppLog
import auth.ExtendedSilentToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.vk.auth.ui.password.askpassword.VkAskPasswordActivity
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import jalsavel.AuthInfoItem
import jalsavel.SilentTokenProviderInfo

object VkExtendTokenManager {

    /**
     * Guards prompt setup; in requestAccessToken it stays held for the whole blocking wait.
     */
    private val lock = ReentrantLock()
    // Cleared while a password prompt is in progress
    @Volatile private var enabled = true

    /**
     * The result of requestAccessToken; an AuthResultUser always becomes an ExpiringToken with
     * expiresIn 0.
     */
    sealed class AccessTokenResult private constructor(val accessToken: String) {
        class PlainToken(accessToken: String) : AccessTokenResult(accessToken)
        class ExpiringToken(
            private val expiresIn: Long,
            accessToken: String
        ) : AccessTokenResult(accessToken)
    }

    /**
     * Receives the outcome of requestPassword from the subscription on askPasswordResultSubject.
     */
    interface Callback {
        fun onSuccess(extendedSilentToken: ExtendedSilentToken)
        fun onFailure()
    }

    /**
     * Pairs each hash with the uuid at the same index, then with the first provider info that has
     * that uuid. Pairs with no matching provider are dropped. If the two lists differ in size, an
     * empty list is stored. Example: hashes [h1, h2], uuids [u1, u2], provider only for u2 gives
     * one entry (h2, u2, ...).
     */
    private fun buildExtendedTokens(extendedSilentToken: ExtendedSilentToken, providerInfoItems: List<SilentTokenProviderInfo>) {
        val accessTokensData = if (extendedSilentToken.providedHashes.size == extendedSilentToken.providedUuids.size) {
            extendedSilentToken.providedHashes.mapIndexedNotNull { index, hash ->
                val data = extendedSilentToken.providedUuids.getOrNull(index)
                val providerInfo = data?.let { uuid -> providerInfoItems.firstOrNull { uuid == it.uuid } }

                providerInfo?.let { VkExtendAccessTokenData(hash, it.uuid, it.applicationProviderPackage, it.userId) }
            }
        } else {
            emptyList()
        }

        AccountManager.Provider.silentTokenStorage().onExtendAccessTokens(accessTokensData)
    }

    private fun onExtendedHashSent() {
        AppLog.logDebug("[VkExtendTokenManager] sending extended hash completed successfully")
    }

    /**
     * This is fire-and-forget: the work runs on the io scheduler, and the outcome is only logged
     * on the main thread.
     */
    private fun sendExtendedHash(extendedSilentToken: ExtendedSilentToken, tokenData: SilentTokenData) {
        val array = tokenData.silentTokenProviderInfoItems
        AppLog.logDebug("[VkExtendTokenManager] start send extended hash")
        Completable.fromAction {
            buildExtendedTokens(extendedSilentToken, array)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onExtendedHashSent() }) { onExtendedHashError(it) }
    }

    private fun onExtendedHashError(e: Throwable) {
        AppLog.logErrorWithThrowable("[VkExtendTokenManager] sending extended hash failed", e)
    }

    /**
     * Any error from the result subject counts as a failure and re-enables prompts.
     */
    private fun onPasswordFailed(callback: Callback, e: Throwable) {
        callback.onFailure()
        enabled = true
    }

    /**
     * Only AuthResultExtendedToken is a success; the callback gets the token before the hashes are
     * stored, without waiting for storage.
     */
    private fun onPasswordResult(callback: Callback, tokenData: SilentTokenData, result: AuthResult) {
        if (result is AuthResultExtendedToken) {
            val extendedSilentToken = result.authExtendedSilentToken
            callback.onSuccess(extendedSilentToken)
            sendExtendedHash(extendedSilentToken, tokenData)
        } else {
            callback.onFailure()
        }
        enabled = true
    }

    /**
     * Returns right after launching the activity, and the outcome arrives later through the
     * callback. The enabled flag stays false until that first result or error.
     */
    fun requestPassword(context: Context, jalsaVelInfo: AuthInfoItem, callback: Callback) {
        if (!enabled) {
            callback.onFailure()
            return
        }
        lock.lock()
        try {
            // Cleared before launching, so a second call during this prompt fails at once.
            enabled = false
            val tokenData = SilentTokenData(jalsaVelInfo.token, jalsaVelInfo.uuid, jalsaVelInfo.providers)
            VkAskPasswordActivity.launch(context, tokenData)

            // firstOrError handles only the next emission, so each call gets one result.
            askPasswordResultSubject.asObservable().firstOrError()
                .subscribe({ result -> onPasswordResult(callback, tokenData, result) }) { e -> onPasswordFailed(callback, e) }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Blocks the calling thread until the activity emits its first result, then maps it to a token
     * or null.
     */
    fun requestAccessToken(context: Context, token: String, hash: String): AccessTokenResult? {
        if (!enabled) {
            return null
        }
        return lock.withLock {
            try {
                enabled = false
                VkAskPasswordActivity.launch(context, AskPasswordPartialToken(token, hash))

                // Errors become null, so the caller gets null both for failures and for results
                // that carry no token.
                val result = try {
                    askPasswordResultSubject.asObservable().blockingFirst()
                } catch (t: Throwable) {
                    null
                }
                when (result) {
                    is AuthResultNewToken -> AccessTokenResult.PlainToken(result.newToken)
                    is AuthResultUser -> AccessTokenResult.ExpiringToken(0L, result.newToken)
                    else -> null
                }
            } finally {
                // Runs even if the launch or the wait throws, so prompts are never left disabled.
                enabled = true
            }
        }
    }
}
