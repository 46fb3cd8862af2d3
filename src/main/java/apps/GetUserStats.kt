/*
 * Sends apps.createSubscription for an item and parses the inner response into a StatsPage.
 */
package apps

import app.request2.StatsPage
import app.resolver.ApiRequest
import org.json.JSONObject

/**
 * Subscription to [item] of mini app [appId]: without [subscriptionId] the server makes it, waiting
 * for the user; with it the user confirms (pays, or resumes) that subscription.
 */
class GetUserStats(appId: Long, item: String, subscriptionId: Int?) : ApiRequest<StatsPage>("apps.createSubscription") {
    init {
        addParam("app_id", appId)
        addParam("item", item)
        // With a subscriptionId the request confirms that subscription; without one the parameter
        // is left out.
        if (subscriptionId != null) addParam("subscription_id", subscriptionId)
    }

    override fun parseResponse(responseJson: JSONObject): StatsPage = StatsPage.parse(responseJson.getJSONObject("response"))
}
