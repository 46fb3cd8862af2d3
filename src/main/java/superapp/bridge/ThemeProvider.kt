/*
 * Screens ask for currentTheme and turn it into a style through getThemeRes; the other defaults
 * derive from these two, so an implementation needs only those.
 */
package superapp.bridge

/**
 * The themes of the kit's screens.
 */
interface ThemeProvider {

    /** The style resource of [theme]. */
    fun getThemeRes(theme: AppTheme): Int

    fun themeResFor(theme: AppTheme): Int = getThemeRes(theme)

    /** The theme the screens use now. */
    fun currentTheme(): AppTheme

    fun isDarkTheme(): Boolean = currentTheme() == AppTheme.DARK

    /** The style to use for [themeRes]. */
    fun resolveTheme(themeRes: Int): Int = themeRes

    fun useAlternativeTheme(): Boolean = false

    /** AppCompat's light and dark themes; light unless set otherwise. */
    open class Default(@Volatile var theme: AppTheme = AppTheme.LIGHT) : ThemeProvider {
        /**
         * The when covers both enum values without an else branch, so adding an AppTheme value
         * stops this compiling until it is mapped.
         */
        override fun getThemeRes(theme: AppTheme): Int = when (theme) {
            AppTheme.LIGHT -> androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar
            AppTheme.DARK -> androidx.appcompat.R.style.Theme_AppCompat_NoActionBar
        }

        /**
         * Reads the volatile field, so a theme set on another thread is seen by the next call.
         */
        override fun currentTheme(): AppTheme = theme
    }
}

enum class AppTheme { LIGHT, DARK }
