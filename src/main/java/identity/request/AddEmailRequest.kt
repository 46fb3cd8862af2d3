/*
 * Builds an identity.addEmail call with the address and a label, then reads the new entry's id
 * from the reply.
 */
package identity.request

import app.identity.model.Email
import app.identity.model.WebIdentityLabel
import app.resolver.ApiRequest
import org.json.JSONObject

class AddEmailRequest(
        private val label: WebIdentityLabel,
        private val email: String
) : ApiRequest<Email>("identity.addEmail") {
    init {
        putString("email", email)

        // The label is sent by name when unassigned, otherwise by its id.
        if(label.isUnassigned)
            putString("label_name", label.name)
        else
            putInt("label_id", label.id)
    }

    /**
     * Only the id is read back; the label and email come from the request.
     */
    override fun parse(responseJson: JSONObject): Email =
            Email(label,
                    email,
                    id = responseJson.getJSONObject("response").getInt("id"))

}
