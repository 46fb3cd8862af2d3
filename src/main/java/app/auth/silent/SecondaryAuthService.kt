/*
 * Lists the services offered as a secondary sign-in option, each linking a ServiceInfo2 to label,
 * hint and icon resources. The companion maps AuthService values back to these entries.
 */
package app.auth.silent

import android.content.Context
import android.graphics.drawable.Drawable
import app.ext.getDrawableCompat2
import app.ext.getThemeColor
import com.vk.auth.ui.ServiceInfo2
import oauth.AuthService
import res.AttrIds
import res.ColorIds
import res.StringIds
import jalsavel.AuthInfoItem

internal enum class SecondaryAuthService(
    val authType: ServiceInfo2,
    val labelRes: Int,
    val hintRes: Int,
    private val iconRes: Int
) {
    MAILRU(ServiceInfo2.MAILRU, StringIds.mailru_label, StringIds.mailru_hint, ColorIds.mailru_icon),
    ;

    val service: AuthService get() = authType.service

    fun getIcon(context: Context): Drawable? {
        // mutate gives the drawable its own state, so the theme tint does not carry over to other
        // uses of the same resource; a missing resource returns null.
        return context.getDrawableCompat2(iconRes)?.also {
            it.mutate()
            it.setTint(context.getThemeColor(AttrIds.icon_tint))
        }
    }

    companion object {

        fun fromJalsaVelInfo(jalsaVelInfo: AuthInfoItem): SecondaryAuthService? {
            return AuthService.fromJalsaVelInfo(jalsaVelInfo)?.let { findByService(it) }
        }

        fun findByService(authService: AuthService?): SecondaryAuthService? {
            if (authService == null) return null
            // Linear scan over the entries; the first match wins.
            return values().firstOrNull { service ->
                service.service == authService
            }
        }

        /**
         * Throws IllegalArgumentException naming the service when it has no entry.
         */
        fun requireByService(service: AuthService): SecondaryAuthService {
            return requireNotNull(findByService(service)) { "${service.name} is not supported as secondary auth!" }
        }
    }
}
