/*
 * Sends apps.removeFromMenu for the app with the given id.
 */
package app.request2

import app.resolver.AckRequest

class RemoveFromMenu(appId: Long) : AckRequest("apps.removeFromMenu") {
    init {
        addLongParam("app_id", appId)
    }
}
