/*
 * Builds a statEvents.addAnonymously request from the shared analytics parameters and the given
 * events string.
 */
package analytics

import app.auth3.AnalyticsParams
import app.auth4.AuthRequest
import org.json.JSONObject

internal class AddAnonymousStatEvents(events: String) :
    AuthRequest<Boolean>("statEvents.addAnonymously") {

    init {
        AnalyticsParams().params.forEach { (key, value) -> addParam(key, value) }
        addParam("events", events)
    }

    /**
     * The body is never read, so any response that reaches parsing yields true.
     */
    override fun parseResponse(responseJson: JSONObject) = true
}
