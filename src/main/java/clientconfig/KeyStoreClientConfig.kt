/*
 * Installs a trust manager into an OkHttp builder. It asks the platform's default trust first and,
 * only when that rejects a server chain, tries each key store in turn. keyStores is called on
 * every rejection, so the stores may change between handshakes. A new trust manager is built per
 * store on each such check.
 */
package clientconfig

import okhttp3.OkHttpClient
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Makes the client trust, besides the platform's default trust, the certificates of the key
 * stores that [keyStores] gives at the time of each handshake.
 */
object KeyStoreClientConfig {

    fun configure(builder: OkHttpClient.Builder, keyStores: () -> List<KeyStore>): OkHttpClient.Builder {
        // trustManagerOf(null) initializes the factory with the system's default trust store.
        val trustManager = ExtraTrustManager(trustManagerOf(null), keyStores)
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
        // OkHttp's two-argument sslSocketFactory takes the same manager that the SSL context was
        // built with.
        return builder.sslSocketFactory(sslContext.socketFactory, trustManager)
    }

    /**
     * first() throws NoSuchElementException if the factory yields no X509TrustManager.
     */
    private fun trustManagerOf(keyStore: KeyStore?): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

    private class ExtraTrustManager(
        private val default: X509TrustManager,
        private val keyStores: () -> List<KeyStore>
    ) : X509TrustManager {

        // Client certificates are judged only by the default trust.
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
            default.checkClientTrusted(chain, authType)

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            try {
                default.checkServerTrusted(chain, authType)
            } catch (e: CertificateException) {
                // The first store that accepts the chain ends the check. A store that fails,
                // including failing to initialize, is skipped.
                for (store in keyStores()) {
                    if (runCatching { trustManagerOf(store).checkServerTrusted(chain, authType) }.isSuccess) return
                }
                // When no store accepts the chain, the default manager's original error is
                // rethrown.
                throw e
            }
        }

        // Only the default issuers are listed; certificates from the key stores are not.
        override fun getAcceptedIssuers(): Array<X509Certificate> = default.acceptedIssuers
    }
}
