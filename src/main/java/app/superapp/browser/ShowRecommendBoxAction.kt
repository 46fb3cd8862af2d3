/*
 * When invoked, sends a plain RECOMMEND_APP event, without parameters, through the owner's
 * adController.
 */
package app.superapp.browser

import app.access2.WebAppMethod

class ShowRecommendBoxAction(private val owner: MiniAppBrowserView) : Function0<Unit> {

    override fun invoke() {
        owner.adController.sendEvent(WebAppMethod.RECOMMEND_APP)
    }
}
