/*
 * Collects unrelated resource ids as plain Int constants. The type does not tell an attribute from
 * a colour, drawable or dimension, so each id must go to the lookup of its own kind.
 */
package res

/**
 * Colours by use: theme attributes for tints read from the theme, a colour resource where the
 * code reads a colour resource (DEFAULT), and drawables or a dimension where the code uses the
 * id so (mailru_icon, notMyAccountIcon, passwordErrorBackground, sheet_header).
 */
object ColorIds {
    const val actionTint = R.attr.sak_action_tint
    const val deleteTint = R.attr.sak_delete_tint
    const val ICON = R.attr.sak_horizontal_action_icon_color
    const val shimmerBase = R.attr.sak_shimmer_base
    /**
     * shimmerHighlight is the same attribute as ResColors.shimmerHighlight.
     */
    const val shimmerHighlight = R.attr.sak_shimmer_highlight
    const val link_color = R.attr.sak_link_color
    const val vk_accent = R.attr.sak_accent_color
    /**
     * selectedIconTint, addIconTint and icon_active share one attribute, so changing it in a theme
     * alters all three uses.
     */
    const val selectedIconTint = R.attr.sak_icon_active
    const val addIconTint = R.attr.sak_icon_active
    const val icon_active = R.attr.sak_icon_active
    const val icon_inactive = R.attr.sak_icon_inactive
    const val closeIconColor = R.attr.sak_close_icon_color
    const val toolbarColor = R.attr.sak_toolbar_color
    const val DEFAULT = R.color.sak_identity_default
    const val mailru_icon = R.drawable.ic_mailru
    const val notMyAccountIcon = R.drawable.ic_not_my_account
    const val passwordErrorBackground = R.drawable.auth_password_background_err
    const val sheet_header = R.dimen.sheet_header_height
}
