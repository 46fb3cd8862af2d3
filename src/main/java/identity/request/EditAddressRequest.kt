/*
 * Builds an identity.editAddress call for an existing entry: the id and every address field are
 * sent again, and parse returns the updated Address.
 */
package identity.request

import app.identity.model.Address
import app.identity.model.WebIdentityLabel
import app.resolver.ApiRequest
import org.json.JSONObject

class EditAddressRequest(
        private val id: Int,
        private val label: WebIdentityLabel,
        private val specifiedAddress: String,
        private val countryId: Int,
        private val cityId: Int,
        private val postalCode: String
) : ApiRequest<Address>("identity.editAddress") {

    init {
        putInt("id", id)
        putString("specified_address", specifiedAddress)
        putInt("country_id", countryId)
        putInt("city_id", cityId)
        putString("postal_code", postalCode)
        // The label is sent by name when unassigned, otherwise by id.
        if(label.isUnassigned)
            putString("label_name", label.name)
        else
            putInt("label_id", label.id)
    }

    /**
     * Only full_address is read from the reply; the id and all other fields are the ones passed
     * in, so the result mirrors what was sent.
     */
    override fun parse(responseJson: JSONObject): Address =
            Address(label,
                    responseJson.getJSONObject("response").getString("full_address"),
                    postalCode,
                    specifiedAddress,
                    id,
                    cityId,
                    countryId = countryId)
}
