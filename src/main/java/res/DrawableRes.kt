/*
 * Names the four themed drawables; background and insetBackground are distinct drawables, as are
 * icon and tintableIcon.
 */
package res

/**
 * Drawable resource ids of the themed drawables.
 */
object DrawableRes {
    const val background = R.drawable.sak_theme_background
    const val insetBackground = R.drawable.sak_theme_inset_background
    const val icon = R.drawable.sak_theme_icon
    const val tintableIcon = R.drawable.sak_theme_tintable_icon
}
