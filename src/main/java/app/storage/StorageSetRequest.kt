/*
 * Builds a storage.set call for one key and value, sending global as 1 or 0; AckRequest handles
 * the reply.
 */
package app.storage

import app.resolver.AckRequest

class StorageSetRequest(key: String, value: String, app_id: Long, global: Boolean) : AckRequest("storage.set") {
    init {
        putString("key", key)
        putString("value", value)
        putLong("app_id", app_id)
        putInt("global", if (global) 1 else 0)
    }
}
