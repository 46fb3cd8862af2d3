/*
 * Builds an identity.addAddress call. The constructor puts the address fields and a label
 * reference in as parameters, and parse turns the reply into an Address that mixes values made by
 * the server with the ones that were sent.
 */
package identity.request

import app.identity.model.Address
import app.identity.model.WebIdentityLabel
import app.resolver.ApiRequest
import org.json.JSONObject

class AddAddressRequest(
        private val label: WebIdentityLabel,
        private val specifiedAddress: String,
        private val countryId: Int,
        private val cityId: Int,
        private val postalCode: String
) : ApiRequest<Address>("identity.addAddress") {
    init {
        putString("specified_address", specifiedAddress)
        putInt("country_id", countryId)
        putInt("city_id", cityId)
        putString("postal_code", postalCode)

        // An unassigned label is sent by its name, otherwise by its id, so exactly one of
        // label_name or label_id goes out.
        if(label.isUnassigned)
            putString("label_name", label.name)
        else
            putInt("label_id", label.id)
    }

    /**
     * Only full_address and id are read from the reply; the label, postal code, specified address,
     * city and country are echoed from the request.
     */
    override fun parse(responseJson: JSONObject): Address {
        val response = responseJson.getJSONObject("response")
        return Address(
                label,
                response.getString("full_address"),
                postalCode,
                specifiedAddress,
                response.getInt("id"),
                cityId,
                countryId)

    }
}
