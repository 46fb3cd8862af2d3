/*
 * shimmerHighlight and ACCENT repeat attributes held in ColorIds and ColorRes;
 * shimmerLoadingBackground is a separate attribute from shimmerBackground.
 */
package res

/**
 * Theme attributes of the colours of shimmers and accented icons.
 */
object ResColors {
    const val shimmerBackground = R.attr.sak_shimmer_background
    const val shimmerHighlight = R.attr.sak_shimmer_highlight
    const val shimmerLoadingBackground = R.attr.sak_shimmer_loading_background
    const val ACCENT = R.attr.sak_accent_color
}
