/*
 * Wraps the database.getCities call in an IdentityState. The country id is always sent, and the
 * query only when it is given. Gson maps the answer's "response" object onto GetCitiesResponse.
 */
package app.cities

import com.google.gson.Gson
import database.GetCitiesResponse
import methods.IdentityState

/** database.getCities as a method call: the cities of a country whose names start with q. */
class GetCitiesRequest {

    fun getCities(countryId: Int, q: String? = null): IdentityState<GetCitiesResponse> {
        val params = linkedMapOf("country_id" to countryId.toString())
        if (q != null) params["q"] = q
        return IdentityState("database.getCities", params) { response ->
            Gson().fromJson(response.json.getJSONObject("response").toString(), GetCitiesResponse::class.java)
        }
    }
}
