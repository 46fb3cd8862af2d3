/*
 * accent is the same attribute as ResColors.ACCENT and ColorIds.vk_accent.
 */
package res

/**
 * Theme attributes of the themed drawables and of the confirmation sheet's cancel button.
 */
object ColorRes {
    const val border = R.attr.borderColor
    const val accent = R.attr.sak_accent_color
    const val cancel_color = R.attr.sak_cancel_color
}
