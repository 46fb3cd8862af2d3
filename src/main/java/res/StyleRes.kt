/*
 * Holds the single dialog theme id, SakDialogTheme, under a shorter name.
 */
package res

/**
 * Style resource ids of ThemedDialog.
 */
object StyleRes {
    const val dialogTheme = R.style.SakDialogTheme
}
