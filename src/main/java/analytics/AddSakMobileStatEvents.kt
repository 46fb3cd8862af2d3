/*
 * Sends the events string to statEvents.addSAKMobile as an AckRequest, after the shared analytics
 * parameters.
 */
package analytics

import app.auth3.AnalyticsParams
import app.resolver.AckRequest

internal class AddSakMobileStatEvents(events: String) :
    AckRequest("statEvents.addSAKMobile") {
    init {
        AnalyticsParams().params.forEach { (key, value) -> addParam(key, value) }
        addParam("events", events)
    }
}
