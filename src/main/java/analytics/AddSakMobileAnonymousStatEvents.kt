/*
 * Builds a statEvents.addSAKMobileAnonymously request from the shared analytics parameters and the
 * events string.
 */
package analytics

import app.auth3.AnalyticsParams
import app.auth4.AuthRequest
import org.json.JSONObject

internal class AddSakMobileAnonymousStatEvents(events: String) :
    AuthRequest<Boolean>("statEvents.addSAKMobileAnonymously") {
    init {
        AnalyticsParams().params.forEach { (key, value) -> addParam(key, value) }
        addParam("events", events)
    }

    override fun parseResponse(responseJson: JSONObject): Boolean {
        // The JSON is ignored, so any response that reaches parsing counts as true.
        return true
    }
}
