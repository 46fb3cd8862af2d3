package analytics

import app.auth3.AnalyticsParams
import app.resolver.ApiRequest
import org.json.JSONObject

internal class TrackEvents(events: String?) :
    ApiRequest<Any>("stats.trackEvents") {

    init {
        AnalyticsParams().params.forEach { (key, value) -> addParam(key, value) }
        // Events are wrapped in brackets; null becomes "[null]".
        addParam("events", "[$events]")
    }

    /** The answer is untyped: the "response" value as the server gives it. */
    override fun parseResponse(responseJson: JSONObject): Any = responseJson.get("response")
}
