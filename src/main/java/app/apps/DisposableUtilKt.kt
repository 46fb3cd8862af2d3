package app.apps

import browser.bridge.BrowserView
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Присоединяет к жизни [browserView], чтобы отписаться при закрытии BrowserView.
 */
fun Disposable.attachTo(browserView: BrowserView?): Disposable = also {
    val activityListener = LifecycleDisposer()
    activityListener.disposeWith(browserView, it)
}

/** The same, called as DisposableUtil.attachTo(disposable, browserView). */
object DisposableUtil {
    @JvmStatic
    fun attachTo(disposable: Disposable, browserView: BrowserView?): Disposable = disposable.attachTo(browserView)
}
