package app.auth3

import android.content.Context
import java.io.IOException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

/**
 * Провайдер Google Advertising ID
 */
object GoogleAdIdProvider : BaseAdIdProvider() {

    /**
     * Провайдер проверяет доступность сервисов Google Play
     * @param context контекст вызова
     * @return true, если Google Play сервисы доступны
     */
    override fun isAvailable(context: Context): Boolean {
        // A status of 0 from the check means the services are usable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
    }

    /**
     * Метод для получени Google Advertising ID
     *
     * @param context контекст
     * @return строковый идентификатор устройства
     */
    @Throws(IOException::class, GooglePlayServicesNotAvailableException::class)
    override fun getAdvertisingId(context: Context): String? {
        // Declared to throw IOException and GooglePlayServicesNotAvailableException, so callers must catch both.
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        return adInfo.id
    }

    /**
     * Провайдер возвращает "gaid" в качестве кода провайдера Google AdId
     * @return "gaid"
     */
    override fun getProviderName(): String = "gaid"

    /**
     * Both keys share one value, so primary and secondary storage lookups hit the same entry.
     */
    override val primaryKey: String
        get() = "googleDeviceId"

    override val secondaryKey: String
        get() = "googleDeviceId"
}
