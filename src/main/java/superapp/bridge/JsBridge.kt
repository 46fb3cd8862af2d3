package superapp.bridge

import io.reactivex.rxjava3.disposables.Disposable

/**
 * A page's JavaScript bridge as a cached web view holds it (app.webview.AppCache): the [bridge], added to
 * the web view under [interfaceName], and disposed of when the web view is dropped.
 */
class JsBridge(val bridge: Disposable, val interfaceName: String)
