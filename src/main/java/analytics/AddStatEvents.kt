package analytics

import app.auth3.AnalyticsParams
import app.resolver.AckRequest

internal class AddStatEvents(events: String) :
    AckRequest("statEvents.add") {

    init {
        // The analytics parameters are added before the events string, so "events" is always the
        // last parameter added.
        AnalyticsParams().params.forEach { (key, value) -> addParam(key, value) }
        addParam("events", events)
    }
}
