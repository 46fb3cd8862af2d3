/*
 * Holds the country picker's sheet card theme and its toolbar text style ids.
 */
package resources

/**
 * Style resource ids of the country picker.
 */
object ResStyles {
    const val bottom_sheet_theme = R.style.BottomSheetCard
    const val toolbar_text_appearance = R.style.SakToolbarTextAppearance
}
