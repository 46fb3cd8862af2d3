/*
 * Calls auth.getJalsaVelProviders and turns the top-level response array into a list of
 * JalsaVelProvider, one per object entry.
 */
package app.auth4

import auth.JalsaVelProvider
import org.json.JSONObject

class GetJalsaVelProvidersRequest : AuthRequest<List<JalsaVelProvider>>("auth.getJalsaVelProviders") {

    override fun parseResponse(responseJson: JSONObject): List<JalsaVelProvider> {
        val response = responseJson.getJSONArray("response")
        val providers = response?.let {
            // entries that are not objects are skipped
            val list = ArrayList<JalsaVelProvider>(it.length())
            for (i in 0 until it.length()) {
                // For example, [{…}, null, {…}] yields two providers.
                val item = it.optJSONObject(i)
                if (item != null) {
                    list.add(JalsaVelProvider.fromJson(item))
                }
            }
            list
        }
        return providers ?: emptyList()
    }

}
