/*
 * Migration state lives in the private "storage_migrations" file as one boolean per name. migrate
 * does not check that state itself, so callers must test isMigrated first.
 */
package an

import android.content.Context
import android.preference.PreferenceManager

/**
 * Moves values out of the app's default (plain) preferences into an encrypted storage, once per
 * migration name.
 */
class StorageMigrationHelper(private val context: Context) {

    private val done = context.getSharedPreferences("storage_migrations", Context.MODE_PRIVATE)

    fun isMigrated(name: String): Boolean = done.getBoolean(name, false)

    /**
     * Copies the string values of the default preferences whose keys pass [filter] into [to],
     * removes them there, and records [name] as migrated.
     */
    @Suppress("DEPRECATION")
    fun migrate(name: String, filter: (String) -> Boolean, to: EncryptedSharedPrefs) {
        val from = PreferenceManager.getDefaultSharedPreferences(context)
        // Only String values move. A matching key that holds an Int or a Boolean stays in the
        // plain file.
        val keys = from.all.filter { (key, value) -> filter(key) && value is String }
        if (keys.isNotEmpty()) {
            val editor = to.edit()
            keys.forEach { (key, value) -> editor.putString(key, value as String) }
            editor.apply()
            // Keys are removed from the plain file only after they have been put into the
            // encrypted editor.
            from.edit().apply { keys.keys.forEach { remove(it) } }.apply()
        }
        // The name is marked as done even when no key matched.
        done.edit().putBoolean(name, true).apply()
    }
}
