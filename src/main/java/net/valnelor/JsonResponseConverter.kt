/*
 * Turns JSON or JavaScript response bodies into a JSONObject, wrapping any top-level value that is
 * not an object, such as an array, under "root_response".
 */
package net.valnelor

import java.io.InputStream
import org.json.JSONObject
import org.json.JSONTokener

class JsonResponseConverter : ResponseConverter {

    override fun accepts(contentType: String): Boolean {
        // Matching is by prefix and ignores case, so "Application/JSON; charset=utf-8" is accepted
        // too.
        return contentType.startsWith("application/json", true) || contentType.startsWith("text/javascript", true)
    }

    override fun parse(responseBodyStream: InputStream): JSONObject {
        val res = JSONTokener(responseBodyStream.bufferedReader().readText()).nextValue()
        return if (res is JSONObject) res else {
            JSONObject().apply { put("root_response", res) }
        }
    }
}
