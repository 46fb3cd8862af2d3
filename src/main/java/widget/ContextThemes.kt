/*
 * Returns the context unchanged when its theme passes resolvesAttribute; otherwise wraps it in the
 * style that the ServiceLocator theme provider gives for the current theme.
 */
package widget

import android.content.Context
import app.theme.resolvesAttribute
import androidx.appcompat.view.ContextThemeWrapper
import res.R
import superapp.bridge.ServiceLocator

fun Context.withAppTheme(): Context {
    val themeRes = try {
        if (theme.resolvesAttribute()) {
            return this
        } else {
            ServiceLocator.themeProvider().themeResFor(ServiceLocator.currentTheme())
        }
    } catch (e: Throwable) {
        R.style.Widget_Theme_LightBlue
    }

    return ContextThemeWrapper(this, themeRes)
}

object ContextThemes {
    fun withAppTheme(context: Context): Context = context.withAppTheme()
}
