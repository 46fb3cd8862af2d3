package analytics

import app.auth3.AnalyticsParams
import app.resolver.ApiRequest

internal class TrackEvents(events: String?) :
    ApiRequest<Any>("stats.trackEvents") {

    init {
        AnalyticsParams().params.forEach { (key, value) -> addParam(key, value) }
        // Events are wrapped in brackets; null becomes "[null]".
        addParam("events", "[$events]")
        // Sending happens on construction, so creating an instance fires the request.
        send()
    }
}
