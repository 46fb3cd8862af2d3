/*
 * Reports a visit for one app through stats.trackVisitor, whose only parameter is app_id.
 */
package analytics

import app.resolver.BooleanRequest

internal class TrackVisitor(appId: Long) :
    BooleanRequest("stats.trackVisitor") {

    init {
        addLongParam("app_id", appId)
    }
}
