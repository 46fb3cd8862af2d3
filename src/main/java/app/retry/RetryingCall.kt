package app.retry

import api.ApiException
import api.ApiException2
import app.core.AppContext
import app.token.TokenStore

/**
 * Network call which is intended to automatically retry execution
 * if failure or exceptional situation occurred.
 */
internal class RetryingCall<T>(
    manager: AppContext,
    retries: Int,

    /**
     * Chain performing the actual call
     */
    private val chain: RetryChain<T>

) : RetryCallBase<T>(manager, retries) {

    private val tokenStore: TokenStore?
        get() = manager.storage.tokenLazy.value

    private fun scheduleRetry(authserverRequired: Boolean, error: ApiException2?) {
        manager.scheduler.schedule {
            RetryRequest(authserverRequired, manager, error).apply {
                try {
                    val token = manager.execute(this)
                    if (!token.isNullOrEmpty()) {
                        // remember new token
                        tokenStore?.save(token)
                    } else if (error != null) {
                        // A blank token with a known error rethrows that error inside the
                        // scheduled task, not to the caller of call().
                        throw error /* send return error if it was */
                    }
                } catch (e: Exception) {
                    // Any failure of the retry request is swallowed when no error was passed in;
                    // otherwise the original error is rethrown instead.
                    if (error != null) throw error /* send return error if it was */
                }
            }
        }
    }

    /**
     * Initiates new network call
     */
    override fun call(args: RetryArgs): T {

        // Runs retries + 1 attempts; with retries 2 that is passes 0, 1 and 2 before giving up.
        for (i in 0..retries) { // for each retry

            try {

                // token marked as expired and empty: schedule its confirmation
                if (tokenStore?.isExpired() == true && tokenStore?.token().isNullOrEmpty()) {
                    scheduleRetry(false, null)
                }

                // Returns on the first pass that succeeds, so later passes and the final throw are
                // skipped.
                return chain.proceed(args)

            } catch (error: ApiException2) {

                when {
                    error.isTokenExpired() -> {
                        // Only schedules the retry and does not wait for it, so the loop retries
                        // the chain immediately with whatever token is stored then.
                        scheduleRetry(true, error)
                    }
                    error.isRetryable() -> {
                        scheduleRetry(false, error)
                    }
                    else -> {
                        // Errors that are neither token expiry nor retryable end the loop at once
                        // without scheduling anything.
                        throw error
                    }
                }
            }
        }

        // Reached only after every pass ended in a token-expired or retryable error.
        throw ApiException("Can't confirm token due to retry limit!")
    }
}
