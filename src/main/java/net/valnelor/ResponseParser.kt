/*
 * Parses a response with the first converter in the list that accepts its content type. With no
 * content type or no match, the raw body text goes under "root_response". JSON errors are rethrown
 * as ApiException2.
 */
package net.valnelor

import java.io.InputStream
import org.json.JSONException
import org.json.JSONObject
import api.ApiException2

class ResponseParser(private val responseTypeConverters: List<ResponseConverter>) {

    companion object {

    }

    fun parseResponse(stream: InputStream?, contentType: String?, path: String?): JSONObject? {
        // A null stream yields null, not an empty object.
        if (stream == null) return null
        try {
            val serverResult: JSONObject? = contentType?.let { type ->
                responseTypeConverters.find { it.accepts(type) }?.parse(stream)
            }

            return serverResult ?: JSONObject().apply {
                put("root_response", stream.bufferedReader().readText())
            }
        } catch (e: JSONException) {
            throw ApiException2(-2, path ?: "no_path", true, "[$path] ${e.localizedMessage}")
        }
    }
}
