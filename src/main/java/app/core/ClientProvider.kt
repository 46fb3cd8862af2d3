/*
 * Abstract holder of the OkHttp client used for API calls. Default builds a plain client once, and
 * updateClient swaps in a rebuilt one.
 */
package app.core

import okhttp3.OkHttpClient

/**
 * Holds the OkHttp client that API requests go through. The default one uses the platform's
 * default TLS trust; SakClient is the kit's own one. Register one with ApiConfig.setClientProvider.
 */
abstract class ClientProvider {

    abstract fun getClient(): OkHttpClient

    /** Replaces the client with one built from the current client's builder. */
    abstract fun updateClient(f: Modifier)

    fun client(): OkHttpClient = getClient()

    fun interface Modifier {
        fun modify(builder: OkHttpClient.Builder): OkHttpClient.Builder
    }

    class DefaultClientFactory {
        fun create(): OkHttpClient = OkHttpClient()
    }

    open class Default : ClientProvider() {
        private var client: OkHttpClient = DefaultClientFactory().create()

        override fun getClient(): OkHttpClient = client

        override fun updateClient(f: Modifier) {
            // newBuilder keeps the current client's settings and shares its connection pool, so
            // the modifier only changes what it touches. getClient returns the new client from
            // then on.
            client = f.modify(client.newBuilder()).build()
        }
    }
}
