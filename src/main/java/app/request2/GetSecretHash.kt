/*
 * Requests apps.getSecretHash for an app, with an optional request id. It parses the whole JSON,
 * not its response field, into a SignedPayload.
 */
package app.request2

import app.model.SignedPayload
import app.resolver.ApiRequest
import org.json.JSONObject

class GetSecretHash(
    appId: Long,
    requestId: String?
) : ApiRequest<SignedPayload>("apps.getSecretHash") {
    init {
        addLongParam("app_id", appId)
        if (requestId != null) {
            addStringParam("request_id", requestId)
        }
    }

    override fun parseResponse(json: JSONObject): SignedPayload = SignedPayload.parse(json)
}
