/*
 * Orders key store holders and gives the HTTP client a function that reads their stores.
 */
package keyregistry

import network.NetworkKeyStoreHolder
import java.security.KeyStore

/**
 * Collects the key stores whose certificates the HTTP client trusts besides the platform's own.
 * A holder registered with [first] is checked before those registered without it.
 */
class KeyStoreRegistry {

    private val holders = ArrayList<NetworkKeyStoreHolder>()

    fun register(holder: NetworkKeyStoreHolder, first: Boolean) {
        // A first registration goes to the front, so a later one of these is checked before an
        // earlier one.
        if (first) holders.add(0, holder) else holders.add(holder)
    }

    /** The key stores as they stand when asked (a holder's store may come later or never). */
    fun build(): () -> List<KeyStore> {
        // The holder list is copied here, so holders registered after build are not seen. Each
        // call of the returned function skips holders whose store is still null.
        val snapshot = holders.toList()
        return { snapshot.mapNotNull { it.keyStore } }
    }
}
