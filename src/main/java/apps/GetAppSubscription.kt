/*
 * Sends apps.getSubscription and parses the inner response object into an AppSubscriptionItem.
 */
package apps

import app.model.AppSubscriptionItem
import app.resolver.ApiRequest
import org.json.JSONObject

/** Subscription [subscriptionId] of the user in mini app [appId]. */
class GetAppSubscription(appId: Long, subscriptionId: Int) : ApiRequest<AppSubscriptionItem>("apps.getSubscription") {
    init {
        addParam("app_id", appId)
        addParam("subscription_id", subscriptionId)
    }

    /**
     * getJSONObject throws when the reply has no "response" object.
     */
    override fun parseResponse(responseJson: JSONObject): AppSubscriptionItem =
        AppSubscriptionItem.parse(responseJson.getJSONObject("response"))
}
