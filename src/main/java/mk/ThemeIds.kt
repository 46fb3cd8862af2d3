/*
 * Gives style resource ids constant names: a default theme, an alternative theme and the consent
 * theme.
 */
package mk

import res.R

/**
 * Theme resource ids of the ask-password activity and the consent screen.
 */
object ThemeIds {
    const val THEME_DEFAULT = R.style.SakAppTheme
    const val THEME_ALTERNATIVE = R.style.SakAppTheme_Alternative
    const val vk_consent_theme = R.style.VkAuthTheme_Dialog_Fullscreen
}
