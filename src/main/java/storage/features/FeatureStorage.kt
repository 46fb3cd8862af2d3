/*
 * Declares a string key-value store in which each entry is keyed by a name plus a storage name. It
 * holds separate user and app value sets, chosen by userValue, and a meta set. create returns the
 * SQLite implementation.
 */
package storage.features

import android.content.Context
import java.util.concurrent.Executor

interface FeatureStorage {
    fun getValue(userValue: Boolean, name: String, storageName: String): String?
    fun getMeta(name: String, storageName: String): String?
    fun getAllValues(userValue: Boolean, storageName: String): List<Pair<String, String>>
    fun removeValue(userValue: Boolean, key: String, storageName: String)
    fun removeEverywhere(key: String, storageName: String)
    fun putValue(userValue: Boolean, name: String, value: String, storageName: String)
    fun putMeta(name: String, value: String, storageName: String)

    companion object {
        // The executor provider is passed on without being called.
        fun create(context: Context, writeExecutorProvider: () -> Executor): FeatureStorage {
            return SqliteFeatureStorage(context, writeExecutorProvider)
        }
    }
}
