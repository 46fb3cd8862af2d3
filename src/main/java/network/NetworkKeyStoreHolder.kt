/*
 * Gives the KeyStore from networkKeyStore when enabled, else null, calling keyStore() afresh on
 * each read.
 */
package network

import java.security.KeyStore

open class NetworkKeyStoreHolder(
    open val networkKeyStore: NetworkKeyStore,
    private val enabled: Boolean
) {
    val keyStore: KeyStore?
        get() = if (enabled) networkKeyStore.keyStore() else null
}
