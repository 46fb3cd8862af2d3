/*
 * Sends apps.cancelSubscription and parses the inner response into a StatsPage.
 */
package apps

import app.request2.StatsPage
import app.resolver.ApiRequest
import org.json.JSONObject

/** Cancels subscription [subscriptionId] of mini app [appId], with the [reason] when given. */
class GetStatsPage(appId: Long, subscriptionId: Int, reason: Int?) : ApiRequest<StatsPage>("apps.cancelSubscription") {
    init {
        addParam("app_id", appId)
        addParam("subscription_id", subscriptionId)
        // The reason parameter is added only when it is non-null.
        if (reason != null) addParam("reason", reason)
    }

    override fun parseResponse(responseJson: JSONObject): StatsPage = StatsPage.parse(responseJson.getJSONObject("response"))
}
