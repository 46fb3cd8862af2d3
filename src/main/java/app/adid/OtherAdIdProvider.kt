/*
 * Supplies the system ANDROID_ID as the device id. isAvailable is always true because no separate
 * service is needed.
 */
package app.adid

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.auth3.BaseAdIdProvider

/**
 * Device id for devices without an advertising id service: the system's Android id.
 */
object OtherAdIdProvider : BaseAdIdProvider() {

    override fun isAvailable(context: Context): Boolean = true

    /**
     * Settings.Secure.getString may return null, and that null is passed on unchanged.
     */
    @SuppressLint("HardwareIds")
    override fun getAdvertisingId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    override fun getProviderName(): String = "android_id"

    /**
     * primaryKey and secondaryKey return the same value.
     */
    override val primaryKey: String
        get() = "otherDeviceId"

    override val secondaryKey: String
        get() = "otherDeviceId"
}
