/*
 * A view click handler that marks the host busy and then asks it to show its console if needed.
 */
package app.superapp.browser

import android.view.View

internal class FullscreenToggleAction(val host: MiniAppBrowserView) : (View) -> Unit {
    override fun invoke(body: View) {
        host.setOrderBusy(true)
        host.showConsoleIfNeeded()
    }

}
