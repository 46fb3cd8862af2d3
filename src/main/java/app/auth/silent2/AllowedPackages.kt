package app.auth.silent2

import auth.JalsaVelProvider
import superapp.bridge.superappApi

/**
 * The provider apps trusted for silent sign-in (package and signing SHA), as the server lists them
 * (auth.getJalsaVelProviders). The strict list asks the server (the last answer is kept); the other
 * is the last answer, empty before the first.
 */
internal object AllowedPackages {

    @Volatile
    private var providers: List<JalsaVelProvider> = emptyList()

    fun getPackages(strict: Boolean): List<JalsaVelProvider> {
        if (strict) {
            runCatching { superappApi.auth.getJalsaVelProviders().blockingGet() }
                .onSuccess { providers = it.toList() }
                .onFailure { return emptyList() }
        }
        return providers
    }
}
