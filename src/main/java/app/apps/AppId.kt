package app.apps

import android.net.Uri

/**
 * Список идентификаторов мини-приложений.
 * Помимо идентификатора поле [scheme] указывает на часть пути в url, по которой
 * определяется приложение.
 */
enum class AppId(private val appId: Int, val scheme: String?) {
    /**
     * Placeholder with a null scheme, so fromUrl never matches it; it is returned when no other
     * entry matches.
     */
    APP_ID_UNKNOWN(-1, null),
    /**
     * Shares the "vkpay" scheme with APP_ID_VK_PAY; fromUrl picks this one because values() keeps
     * declaration order.
     */
    APP_ID_VK_PAY_OLD(6217559, "vkpay"),
    APP_ID_VK_PAY(7131443, "vkpay"),
    APP_ID_VK_PAY_LOCAL(7658749, null),
    APP_ID_ACCOUNT(7344294, "account"),
    APP_ID_BLOCKED(6772175, "blocked"),
    APP_ID_COVID_19(7362610, null),
    APP_ID_VK_COMBO(7354476, "vkcombo");

    val id: Long
        get() = appId.toLong()

    val intId: Int
        get() = appId

    companion object {

        /**
         * Возвращает идентификатор приложения по пути url, через который оно запускается.
         */
        fun fromUrl(url: String): AppId {
            val path = Uri.parse(url).path ?: throw IllegalArgumentException("Empty url for vk ui")
            // Substring match, so "/vkpay" also matches "/vkpayments"; entries with a null scheme
            // are never returned.
            return values().firstOrNull { it.scheme != null && path.contains("/${it.scheme}") }
                    ?: APP_ID_UNKNOWN
        }

        /**
         * Приложение по умолчанию.
         */
        fun getDefault(): AppId {
            return AppId.APP_ID_VK_PAY_OLD
        }

        /** The same, as the payment browser calls it. */
        fun default(): AppId = getDefault()

        /**
         * Checks only the two ids mapped to "vkpay"; APP_ID_VK_PAY_LOCAL returns false.
         */
        fun isVkPay(appId: Long) = appId == APP_ID_VK_PAY_OLD.id || appId == APP_ID_VK_PAY.id

    }
}
