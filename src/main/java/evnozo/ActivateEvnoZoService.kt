/*
 * Builds the settings.activateEvnoZoService request from the constructor arguments and turns the
 * JSON reply into a success flag.
 */
package evnozo

import app.resolver.AckRequest
import org.json.JSONObject

class ActivateEvnoZoService(
    externalCode: String,
    vkExternalClient: String,
    redirectUri: String,
    service: String,
    codeVerifier: String?
) : AckRequest("settings.activateEvnoZoService") {
    init {
        addParam("external_code", externalCode)
        addParam("vk_external_client", vkExternalClient)
        addParam("redirect_uri", redirectUri)
        addParam("service", service)
        // codeVerifier is nullable and is passed to addParam unchanged.
        addParam("code_verifier", codeVerifier)
    }

    override fun parse(responseJson: JSONObject): Boolean {
        // True only when "response" reads as the integer 1, and a missing or unreadable key throws
        // inside runCatching, which yields false.
        return runCatching { responseJson.getInt("response") == 1 }.getOrDefault(false)
    }
}
