/*
 * Keeps string values in an encrypted shared-preferences file behind KeyValueStorage. Construction
 * first initializes StorageInitializer and gives it the app's version code. Then, unless
 * isMigrated reports the storage name as done, it moves each StorageKeys entry found in the plain
 * PrefsStorage into the encrypted file, removes it from the old store, and finally calls migrate
 * with a filter limited to StorageKeys. After that, reads and writes act only on the encrypted
 * file.
 */
package auth.flow2

import android.content.Context
import android.content.SharedPreferences
import an.EncryptedSharedPrefs
import an.StorageMigrationHelper
import app.core.KeyValueStorage
import app.core.PrefsStorage
import device.PackageVersion
import qj.StorageKeys
import storage.StorageInitializer

class EncryptedPreferenceStorage(context: Context) : KeyValueStorage {
    private val storage = EncryptedSharedPrefs(context, "VkEncryptedStorage")

    init {
        StorageInitializer.init(context)
        StorageInitializer.setVersionCode(PackageVersion.getVersionCode(context))

        StorageMigrationHelper(context).apply {
            if (!isMigrated("VkEncryptedStorage")) {
                var to: SharedPreferences.Editor? = null
                val from = PrefsStorage(context)
                StorageKeys.keys.forEach { key ->
                    from[key]?.also {
                        // The editor is opened lazily: if no old key holds a value, nothing is
                        // written. All moved keys are saved together by the single apply below.
                        if (to == null) to = storage.edit()
                        to!!.putString(key, it)
                        from.remove(key)
                    }
                }
                to?.apply()
                migrate("VkEncryptedStorage", StorageKeys.keys::contains, storage)
            }
        }
    }

    override fun get(key: String): String? = storage.getString(key, null)

    override fun put(key: String, value: String) {
        storage.edit().apply {
            putString(key, value)
            apply()
        }
    }

    fun clearAll() {
        storage.clear()
    }

    override fun remove(key: String) {
        storage.edit().apply {
            remove(key)
            apply()
        }
    }

    companion object {}
}
