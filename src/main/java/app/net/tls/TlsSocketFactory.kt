/*
 * Builds a TLS socket factory whose certificate checks are answered by a trust manager derived
 * from the given key store. The constructor first takes the single X509TrustManager that the
 * default TrustManagerFactory yields for that store. It then creates an SSLContext with this
 * object as its only trust manager, so sockets' checks reach the overrides below and are forwarded
 * to that delegate. Setup failures surface as AssertionError.
 */
package app.net.tls

import android.net.http.X509TrustManagerExtensions
import java.security.GeneralSecurityException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import network.NetworkKeyStoreHolder
import ssl.TrustManagerSocketFactory

open class TlsSocketFactory(certificateStore: NetworkKeyStoreHolder) : TrustManagerSocketFactory {
    private var trustManagers: Array<TrustManager>? = null
    private var trustManager: X509TrustManager? = null
    private var trustManagerExtensions: X509TrustManagerExtensions?
    private val socketFactory: SSLSocketFactory

    init {
        // Also fills trustManagers with the factory's whole array as a side effect.
        trustManager = createTrustManager(certificateStore)
        trustManagerExtensions = X509TrustManagerExtensions(trustManager)
        // The socket factory checks certificates through this instance
        socketFactory = createSocketFactory(this)
        trustManagerExtensions = if (trustManager != null) X509TrustManagerExtensions(trustManager) else null
    }

    /**
     * In JSSE a session cache size of 0 means no limit, and sessions expire after 900 seconds. Any
     * failure, such as a missing TLS provider, is rethrown as AssertionError.
     */
    private fun createSocketFactory(trustManager: TrustManager): SSLSocketFactory {
        return try {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustManager), null)
            sslContext.clientSessionContext.setSessionCacheSize(0)
            sslContext.clientSessionContext.setSessionTimeout(900) // 15 mins

            sslContext.socketFactory
        } catch (e: Exception) {
            throw AssertionError(e)
        }
    }

    private fun createTrustManager(certificateStore: NetworkKeyStoreHolder): X509TrustManager {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm())

            trustManagerFactory.init(certificateStore.keyStore)
            trustManagers = trustManagerFactory.trustManagers

            // Rejects an empty array, more than one manager, or a first entry that is not X509,
            // because every check below delegates to exactly one X509 manager.
            if (trustManagers!!.size != 1 || trustManagers!![0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            }

            return trustManagers!![0] as X509TrustManager
        } catch (e: GeneralSecurityException) {
            throw AssertionError()
        }
    }

    override fun getSslSocketFactory(): SSLSocketFactory {
        return socketFactory
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        trustManager?.checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        // The null branch only returns silently. Init always assigns trustManager or throws, so
        // every chain reaches the delegate.
        trustManager?.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate>? {
        return trustManager?.acceptedIssuers
    }
}
