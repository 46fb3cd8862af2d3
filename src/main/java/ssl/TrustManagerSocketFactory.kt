/*
 * One object is both the X509 trust manager and the source of the matching SSLSocketFactory.
 */
package ssl

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * A trust manager with the TLS socket factory that checks server certificates through it.
 */
interface TrustManagerSocketFactory : X509TrustManager {
    fun getSslSocketFactory(): SSLSocketFactory
}
