package res

/**
 * The attribute that only the kit's themes set; a theme that resolves it is a kit theme.
 */
object StateBinder {
    const val themeMarkerAttr = R.attr.sak_theme_marker
}
