/*
 * Sends apps.recommend to set or clear the recommended flag of an app.
 */
package app.request2

import app.resolver.AckRequest

class RecommendApp(
    appId: Long,
    isRecommended: Boolean
) : AckRequest("apps.recommend") {
    init {
        putLong("app_id", appId)
        putBoolean("is_recommended", isRecommended)
    }
}
