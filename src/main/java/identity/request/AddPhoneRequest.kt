/*
 * Builds an identity.addPhone call: the number and label go out as parameters, and parse builds a
 * WebIdentityPhone from the reply.
 */
package identity.request

import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import app.resolver.ApiRequest
import org.json.JSONObject

class AddPhoneRequest(
        private val label: WebIdentityLabel,
        phoneNumber: String
) : ApiRequest<WebIdentityPhone>("identity.addPhone") {

    init {
        putString("phone_number", phoneNumber)

        // The label is sent by name when unassigned, otherwise by id.
        if(label.isUnassigned) {
            putString("label_name", label.name)
        } else {
            putInt("label_id", label.id)
        }
    }

    /**
     * The phone string is taken from the reply, not from phoneNumber, which is not kept as a
     * property; the id is new and the label is reused from the request.
     */
    override fun parse(responseJson: JSONObject) =
            with(responseJson.getJSONObject("response")) {
                WebIdentityPhone(
                        label,
                        getString("phone"),
                        getInt("id")
                )
            }
}
