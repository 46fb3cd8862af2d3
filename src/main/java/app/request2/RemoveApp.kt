/*
 * Sends apps.remove for the app with the given id.
 */
package app.request2

import app.resolver.AckRequest

class RemoveApp(id: Long) : AckRequest("apps.remove") {
    init {
        addLongParam("id", id)
    }
}
