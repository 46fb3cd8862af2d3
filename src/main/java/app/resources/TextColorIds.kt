/*
 * Two compile-time colour resource ids, one for each theme brightness, usable wherever a constant
 * is required.
 */
package app.resources

import res.R

/**
 * Text colour resource ids: primary for light themes, secondary for dark ones.
 */
object TextColorIds {
    const val primaryColor = R.color.sak_text_primary
    const val secondaryColor = R.color.sak_text_on_dark
}
