/*
 * ICON is the phone validation drawable and differs from DrawableIds.phone_icon, which points to
 * the phone access drawable.
 */
package res

/**
 * Drawable resource ids of the phone screens and the consent app list.
 */
object ResDrawables {
    const val ICON = R.drawable.ic_phone_validation
    const val ic_unavailable_account = R.drawable.ic_unavailable_account
    const val ic_call_permission = R.drawable.ic_call_permission
    const val vk_consent_app_selected_background = R.drawable.vk_consent_app_selected_background
}
