package widget

import android.content.Context
import app.theme.resolvesAttribute
import m.d_2
import res.R
import superapp.bridge.ServiceLocator

/**
 * Returns this unchanged when its theme already resolves the attribute; otherwise wraps it in the
 * current app theme.
 */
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

    return d_2(this, themeRes)
}
