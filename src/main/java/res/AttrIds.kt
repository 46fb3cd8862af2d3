/*
 * icon_tint and iconTint name the same attribute, so either can be used where the tint is read.
 */
package res

/**
 * Theme attributes of icon tints, the highlight colour and the logo.
 */
object AttrIds {
    const val icon_tint = R.attr.sak_icon_tint
    const val iconTint = R.attr.sak_icon_tint
    const val highlightColor = R.attr.sak_highlight_color
    const val logo = R.attr.sak_logo
}
