package app.theme

import app.bottomsheet.BottomSheet
import mk.ThemeIds
import superapp.bridge.ServiceLocator

/**
 * Gives an auth screen's sheet the theme of the auth screens (the alternative one when the host asks for it).
 */
fun <B : BottomSheet.BaseBuilder<B, *>> B.applyAuthStyle(): B =
    setThemeRes(if (ServiceLocator.themeConfig().useAlternativeTheme()) ThemeIds.THEME_ALTERNATIVE else ThemeIds.THEME_DEFAULT)
