/*
 * Both names resolve to the same tint attribute as AttrIds.iconTint.
 */
package res

/**
 * Theme attributes of icon tints in the phone screens.
 */
object ResAttrs {
    const val icon_tint_color = R.attr.sak_icon_tint
    const val icon_color = R.attr.sak_icon_tint
}
