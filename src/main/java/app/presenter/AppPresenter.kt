/*
 * Presenter for a BrowserResultView built on CaptchaAction; dismiss passes the close to the view's
 * onPermissionsGranted callback instead of closing at once.
 */
package app.presenter

import browser.bridge.BrowserResultView

class AppPresenter(
    override val view: BrowserResultView,
    dataProvider: AppLaunchInfo
) : CaptchaAction(view, dataProvider),
    BrowserResultView.BrowserResultPresenter {

    override fun showMessage(token: String) {
        view.showMessage(token)
    }

    override fun dismiss() {
        view.onPermissionsGranted { view.dismiss() }
    }

    companion object
}
