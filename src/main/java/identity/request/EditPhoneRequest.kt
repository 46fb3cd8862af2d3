/*
 * Builds an identity.editPhone call for a given id; parse returns the edited phone.
 */
package identity.request

import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import app.resolver.ApiRequest
import org.json.JSONObject

class EditPhoneRequest(
        private val id: Int,
        private val label: WebIdentityLabel,
        phoneNumber: String
) : ApiRequest<WebIdentityPhone>("identity.editPhone") {

    init {
        putInt("id", id)
        putString("phone_number", phoneNumber)

        // The label is sent by name when unassigned, otherwise by id.
        if(label.isUnassigned) {
            putString("label_name", label.name)
        } else {
            putInt("label_id", label.id)
        }
    }

    /**
     * The phone text is read from the reply, because phoneNumber is not kept as a property; the
     * label and id come from the request.
     */
    override fun parse(responseJson: JSONObject): WebIdentityPhone {
        val response = responseJson.getJSONObject("response")
        return WebIdentityPhone(
                label,
                response.getString("phone"),
                id)
    }


}
