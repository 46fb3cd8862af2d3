/*
 * Builds the settings.deactivateEvnoZoService request, and parse reads the reply the same way the
 * activation request does.
 */
package evnozo

import app.resolver.AckRequest
import org.json.JSONObject

class DeactivateEvnoZoService(
    service: String
) : AckRequest("settings.deactivateEvnoZoService") {
    init {
        // Sent under oauth_service_name, not the service key that activation uses.
        addParam("oauth_service_name", service)
    }

    override fun parse(responseJson: JSONObject): Boolean {
        return runCatching { responseJson.getInt("response") == 1 }.getOrDefault(false)
    }
}
