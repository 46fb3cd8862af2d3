/*
 * Names the theme attribute that supplies the dialog's button colour.
 */
package resources

/**
 * Theme attributes of the phone validation dialog.
 */
object ThemeAttrs {
    const val buttonColor = R.attr.sak_button_color
}
