package widget

import android.view.LayoutInflater
import app.theme.resolvesAttribute

/**
 * Cloning keeps the inflater's factories but inflates with the themed context.
 */
fun LayoutInflater.withThemedContext(): LayoutInflater {
    if (context.theme.resolvesAttribute()) {
        return this
    }
    return this.cloneInContext(context.withAppTheme())
}
