/*
 * When invoked, sends an update event for RECOMMEND_APP carrying the BridgeHost recommend
 * parameters as JSON.
 */
package app.superapp.browser

import app.access2.BridgeHost
import app.access2.WebAppMethod

class RecommendAppAction(private val owner: MiniAppBrowserView) : Function0<Unit> {

    override fun invoke() {
        owner.adController.sendUpdateEvent(WebAppMethod.RECOMMEND_APP, BridgeHost.RECOMMEND_APP_PARAMS.toJson())
    }
}
