/*
 * Loads one server's pinned certificates into an in-memory KeyStore on a background thread, and
 * keyStore() exposes that store once it is ready. Loading starts only when setCallback is called.
 */
package network

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.Executors

/**
 * The extra certificates that the client trusts for the network component's server: the app's
 * asset "<host>.crt" (PEM or DER, one or more certificates), loaded once in the background. The
 * callback learns whether loading worked; until it is done, or when the app has no such asset,
 * keyStore() gives null.
 */
class NetworkKeyStore(context: Context, serverUrl: String) {

    interface Callback {
        fun onError(e: Throwable)
        fun onComplete()
    }

    private val appContext = context.applicationContext
    private val host = Uri.parse(serverUrl).host ?: serverUrl

    @Volatile
    private var store: KeyStore? = null

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
        // The callback is set before the task is queued, so load sees it. Each call starts another
        // load, and shutdown still lets the queued load finish before the thread ends.
        Executors.newSingleThreadExecutor().apply { execute(::load) }.shutdown()
    }

    fun keyStore(): KeyStore? = store

    private fun load() {
        try {
            // load(null, null) creates an empty store.
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
            // Certificates are stored under host-index names, e.g. "h.test-0" and "h.test-1".
            appContext.assets.open("$host.crt").use { input ->
                CertificateFactory.getInstance("X.509").generateCertificates(input).forEachIndexed { i, cert ->
                    keyStore.setCertificateEntry("$host-$i", cert)
                }
            }
            // The store is published only after every certificate is added, so readers never see a
            // half-filled store.
            store = keyStore
            callback?.onComplete()
        } catch (e: FileNotFoundException) {
            // No certificates for this server: only the platform's trust applies.
            callback?.onComplete()
        } catch (e: Throwable) {
            // Any other failure, such as an unparsable file, leaves keyStore() returning null.
            callback?.onError(e)
        }
    }
}
