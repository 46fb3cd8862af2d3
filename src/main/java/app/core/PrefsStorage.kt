/*
 * Implements KeyValueStorage over a private SharedPreferences file named by prefsName, storing
 * every value as a string.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

class PrefsStorage(
    context: Context,
    prefsName: String = "com.vkontakte.android_pref_name"
) : KeyValueStorage {
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    override fun get(key: String): String? {
        // A missing key returns null rather than a default string.
        return prefs.getString(key, null)
    }

    override fun put(key: String, value: String) {
        // apply writes to disk asynchronously, so the call does not block on storage.
        prefs.edit().putString(key, value).apply()
    }

    override fun putNullable(key: String, value: String?) {
        super.putNullable(key, value)
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    companion object
}
