package app.apps

import browser.bridge.BrowserView
import gx.d_2

/**
 * Присоединяет к жизни [browserView], чтобы отписаться при закрытии BrowserView.
 */
fun d_2.attachTo(browserView: BrowserView?): d_2 = also {
    val activityListener = LifecycleDisposer()
    activityListener.disposeWith(browserView, it)
}
