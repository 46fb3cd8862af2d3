/*
 * Reports the end of a phone validation: either a possibly absent auth result or an error.
 */
package callbacks

import api.ApiResponse

/**
 * Hears how a phone validation before auth ended: the auth result (none when the auth screen only
 * started) or the error.
 */
interface ValidationCallback {
    /**
     * The null default lets callers report a plain finish with onResult().
     */
    fun onResult(authResult: ApiResponse? = null)

    fun onError(e: Throwable)

    companion object {
        /** A callback that ignores both outcomes. */
        fun default(): ValidationCallback = object : ValidationCallback {
            override fun onResult(authResult: ApiResponse?) {}
            override fun onError(e: Throwable) {}
        }
    }
}
