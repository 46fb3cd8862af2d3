/*
 * Lists the external sign-in services, each with an optional server key (MAILRU, OK and ESIA have
 * one), and converts between constants and their forms in bundles and keys. addServiceExtra stores
 * the constant's name under "key_service", which fromBundle and fromJalsaVelInfo read back
 * case-insensitively.
 */
package oauth

import android.os.Bundle
import oauth2.AuthSource
import jalsavel.AuthInfoItem

enum class OAuthService(
    val serviceKey: String? = null
) {
    MAILRU("mail_ru"),
    FB,
    GOOGLE,
    OK("ok_ru"),
    VK,
    ESIA("esia");

    fun addServiceExtra(extras: Bundle?): Bundle {
        // A null extras gets a new Bundle; otherwise the caller's bundle is changed in place and
        // returned.
        return (extras ?: Bundle(1)).apply {
            putString("key_service", name)
        }
    }

    companion object OAuthServiceCompanion {

        /**
         * Matches the server key, not the name: "ok_ru" gives OK. FB, GOOGLE and VK have no key
         * and cannot be found this way, and null gives null.
         */
        fun fromServiceKey(serviceKey: String?): OAuthService? {
            return if (serviceKey != null) values().firstOrNull { it.serviceKey == serviceKey } else null
        }

        /**
         * Matches the name exactly, unlike fromBundle: "VK" gives VK, but "vk" gives null.
         */
        fun fromNameOrNull(name: String?): OAuthService? {
            if (name == null) return null
            try {
                return OAuthService.valueOf(name)
            } catch (ignore: IllegalArgumentException) {
                return null
            }
        }

        fun fromBundle(bundle: Bundle?): OAuthService? {
            val serviceName = bundle?.getString("key_service") ?: return null
            return values().firstOrNull { it.name.equals(serviceName, ignoreCase = true) }
        }

        fun fromJalsaVelInfo(jalsaVelInfo: AuthInfoItem): OAuthService? {
            return fromBundle(jalsaVelInfo.toBundle())
        }

        /**
         * Stores the AuthSource under "vk_start_arg"; such a bundle is a launch argument that
         * OAuthPresenter hands to its handler.
         */
        fun createStartArgBundle(arg: AuthSource): Bundle {
            return Bundle(1).apply {
                putParcelable("vk_start_arg", arg)
            }
        }
    }
}
