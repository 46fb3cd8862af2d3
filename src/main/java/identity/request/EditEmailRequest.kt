/*
 * Builds an identity.editEmail call for a given id, with a new address and label.
 */
package identity.request

import app.identity.model.Email
import app.identity.model.WebIdentityLabel
import app.resolver.ApiRequest
import org.json.JSONObject

class EditEmailRequest(
        private val id: Int,
        private val label: WebIdentityLabel,
        private val email: String
) : ApiRequest<Email>("identity.editEmail") {
    init {
        putInt("id", id)
        putString("email", email)

        if(label.isUnassigned)
            putString("label_name", label.name)
        else
            putInt("label_id", label.id)
    }

    /**
     * The reply is not read; the returned Email is built only from constructor values.
     */
    override fun parse(responseJson: JSONObject): Email =
            Email(label, email, id = id)
}
