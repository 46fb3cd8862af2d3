package app.theme

import app.bottomsheet.BottomSheet
import app.ext.findActivity
import superapp.bridge.ServiceLocator

// Applies the app theme when the hosting activity's theme does not provide it
fun BottomSheet.Builder.ensureTheme(): BottomSheet.Builder {
    // A missing activity or theme counts the same as an unresolved marker, so the app theme is
    // applied.
    if (context.findActivity()?.theme?.resolvesAttribute() != true) {
        setThemeRes(ServiceLocator.instance.resolveTheme(ServiceLocator.defaultThemeRes()))
    }
    return this
}
