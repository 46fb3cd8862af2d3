/*
 * Builds an apps.lifecycleEvent call from the app id, the event's label and the message text. The
 * answer is true only when response is 1.
 */
package apps

import app.model.AppLifecycleEvent
import app.resolver.ApiRequest
import org.json.JSONObject

/** Reports a start or close of mini app [appId], with the page's [message]. */
class UpdateStatus(appId: Long, event: AppLifecycleEvent, message: String) : ApiRequest<Boolean>("apps.lifecycleEvent") {
    init {
        addParam("app_id", appId)
        addParam("event", event.label)
        addParam("message", message)
    }

    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
