/*
 * Implementations decide how long to wait from the retryCount and delayMillis the caller passes.
 */
package retry

/**
 * Waits before an API request is sent, as long as the policy wants after earlier failures.
 */
interface Backoff {
    fun perform(retryCount: Int, delayMillis: Long)
}
