package app.auth3

import android.content.Context
import java.io.IOException
import la.a_2
import va.f_2
import va.h_2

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
        return f_2.r().i(context) == 0
    }

    /**
     * Метод для получени Google Advertising ID
     *
     * @param context контекст
     * @return строковый идентификатор устройства
     */
    @Throws(IOException::class, h_2::class)
    override fun getAdvertisingId(context: Context): String? {
        // Declared to throw IOException and h_2, so callers must catch both.
        val adInfo = a_2.a(context)
        return adInfo.a()
    }

    /**
     * Провайдер возвращает "gaid" в качестве кода провайдера Google AdId
     * @return "gaid"
     */
    override val providerName: String
        get() = "gaid"

    /**
     * Both keys share one value, so primary and secondary storage lookups hit the same entry.
     */
    override val primaryKey: String
        get() = "googleDeviceId"

    override val secondaryKey: String
        get() = "googleDeviceId"
}
