/*
 * Provides a device id that is available at once from preferences and is refreshed in the
 * background. initialize must be called first; until then getDeviceId returns an empty string.
 * After the executor task succeeds, the fresh id replaces the stored one in memory and in
 * preferences.
 */
package app.auth3

import android.content.Context
import android.preference.PreferenceManager
import app.share.vendor.DeviceIdProvider
import java.util.concurrent.Executor

/**
 * Device id from an advertising id service: the last stored id (under [primaryKey], else
 * [secondaryKey]) until [initialize] has fetched a fresh one on the executor and stored it.
 */
abstract class BaseAdIdProvider : DeviceIdProvider {

    /**
     * Volatile because the executor thread writes the id while other threads read it through
     * getDeviceId.
     */
    @Volatile
    private var deviceId: String = ""

    abstract fun isAvailable(context: Context): Boolean

    abstract fun getAdvertisingId(context: Context): String?

    abstract val primaryKey: String

    abstract val secondaryKey: String

    @Suppress("DEPRECATION")
    override fun initialize(context: Context, executor: Executor) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The primary key wins over the secondary one. With neither stored, the id is empty until
        // the fetch succeeds.
        deviceId = prefs.getString(primaryKey, null) ?: prefs.getString(secondaryKey, null).orEmpty()
        executor.execute {
            // Any exception from the availability check or the fetch is swallowed, so the stored
            // id is kept.
            val id = runCatching { if (isAvailable(context)) getAdvertisingId(context) else null }.getOrNull()
            // Null or empty ids never overwrite the current one.
            if (!id.isNullOrEmpty()) {
                deviceId = id
                // The id is written only under primaryKey, so secondaryKey is read as a fallback
                // and never written here. apply stores it asynchronously.
                prefs.edit().putString(primaryKey, id).apply()
            }
        }
    }

    override fun getDeviceId(): String = deviceId
}
