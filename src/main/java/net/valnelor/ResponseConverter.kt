/*
 * Contract for choosing a body converter by content type and then running it.
 */
package net.valnelor

import java.io.InputStream
import org.json.JSONObject

interface ResponseConverter {

    fun accepts(contentType: String): Boolean
    fun parse(responseBodyStream: InputStream): JSONObject
}
