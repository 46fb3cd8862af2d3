/*
 * Keeps the device id in the default shared preferences under a fixed key. Reads give an empty
 * string when nothing is stored, and writes are saved in the background through apply.
 */
package app.auth2

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import common.DeviceIdProvider

class DeviceIdStorage(private val context: Context) : DeviceIdProvider.Storage {
    override var deviceId: String
        get() = getPreferences(context).getString("__vk_device_id__", "") ?: ""

        set(newValue) {
            getPreferences(context)
                .edit()
                .putString("__vk_device_id__", newValue)
                .apply()
        }

    private fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    private companion object
}
