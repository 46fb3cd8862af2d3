/*
 * One shared list is kept, and only a successful strict request replaces it; every other call
 * reads it as it is.
 */
package app.auth.silent2

import app.auth4.GetJalsaVelProvidersRequest
import app.info.AppInfo
import auth.JalsaVelProvider

/**
 * The provider apps trusted for silent sign-in (package and signing SHA), as the server lists them
 * (auth.getJalsaVelProviders). The strict list asks the server on the calling thread (the last answer
 * is kept; it does not wait for the main thread, so a caller holding a lock never waits on it); the other
 * is the last answer, empty before the first.
 */
internal object AllowedPackages {

    /**
     * Volatile, so a list written by a strict call on one thread is seen by readers on other
     * threads.
     */
    @Volatile
    private var providers: List<JalsaVelProvider> = emptyList()

    fun getPackages(strict: Boolean): List<JalsaVelProvider> {
        if (strict) {
            // A failed request returns an empty list for this call only and leaves the earlier
            // list untouched, so later non-strict calls still get the last good answer.
            runCatching { GetJalsaVelProvidersRequest().execute(AppInfo.apiManager) }
                .onSuccess { providers = it.toList() }
                .onFailure { return emptyList() }
        }
        return providers
    }
}
