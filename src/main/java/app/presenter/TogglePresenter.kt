/*
 * Presenter built on CaptchaAction that keeps a loading flag; reading view throws
 * ClassCastException unless the constructor received a BrowserAppView.
 */
package app.presenter

import browser.bridge.BrowserAppView
import browser.bridge.BrowserView

class TogglePresenter(
    view: BrowserView,
    dataProvider: AppLaunchInfo
) : CaptchaAction(view, dataProvider),
    BrowserAppView.BrowserAppPresenter {

    override val view: BrowserAppView
        get() = super.view as BrowserAppView
    @set:JvmName("setLoadingFlag") var loading: Boolean = false
}
