/*
 * Maps the three answers of the recommend sheet onto page responses for RECOMMEND_APP. Every path
 * ends in presenter.finishPrompt, so a close waiting on the prompt always goes on, after the
 * server replies in the positive case.
 */
package app.shortcut

import app.access2.AccessValidator
import app.access2.WebAppMethod
import app.access2.BridgeHost
import app.zalnotix.RecommendError
import app.webapp.BottomSheetInfo

/**
 * Sheet listener for the recommend prompt: positive sends the recommendation, negative and cancel
 * both return an error to the page.
 */
class ShortcutCallbacks internal constructor(private val presenter: AddToHomePresenter) : BottomSheetInfo.SheetListener {
    override fun onNegative() {
        val browser = presenter.browser
        val method = WebAppMethod.RECOMMEND_APP
        browser.showAd(method, RecommendError(clientError = AccessValidator.createError(method, presenter.browser)))
        presenter.finishPrompt()
    }

    override fun onPositive() {
        // The BrowserPresenter held by AddToHomePresenter, which gives access to the view and the
        // user id.
        val p = presenter.presenter
        p.view.sendRecommendation(
            p.userId,
            true,
            {
                // Success reports success data to the page, and failure dismisses the method. Both
                // release the pending close.
                presenter.browser.requestMethod(
                    WebAppMethod.RECOMMEND_APP,
                    BridgeHost.successData()
                )
                presenter.finishPrompt()
            },
            {
                presenter.browser.dismissMethod(WebAppMethod.RECOMMEND_APP)
                presenter.finishPrompt()
            },
            true
        )
    }

    override fun onCancel() {
        // Cancelling is answered exactly like declining.
        onNegative()
    }
}
