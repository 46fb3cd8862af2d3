/*
 * Maps each outside sign-in service to the icon and title of its button. from() looks a constant
 * up by service, and a service with no constant gets no button.
 */
package com.vk.auth.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import oauth.OAuthService
import res.R

/**
 * How an outside sign-in service shows on its login button: icon and title.
 */
enum class ServiceInfo2(
    val service: OAuthService,
    @DrawableRes private val iconRes: Int,
    @StringRes private val titleRes: Int
) {
    MAILRU(OAuthService.MAILRU, R.drawable.ic_mailru, R.string.mailru_label),
    /**
     * OK, FB and ESIA share one generic icon and differ only in their titles.
     */
    OK(OAuthService.OK, R.drawable.vk_oauth_service_icon, R.string.vk_oauth_service_ok),
    FB(OAuthService.FB, R.drawable.vk_oauth_service_icon, R.string.vk_oauth_service_fb),
    ESIA(OAuthService.ESIA, R.drawable.vk_oauth_service_icon, R.string.vk_oauth_service_esia);

    /**
     * Resources resolve against the given context, so its theme and locale apply.
     */
    fun icon(context: Context): Drawable? = ContextCompat.getDrawable(context, iconRes)

    fun title(context: Context): String = context.getString(titleRes)

    companion object {
        /** The button look of [service], or null for a service that gets no button. */
        fun from(service: OAuthService): ServiceInfo2? = values().firstOrNull { it.service == service }
    }
}
