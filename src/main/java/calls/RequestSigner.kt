/*
 * Builds the form body of a signed call. The signature is computed over the already encoded query,
 * so the server must hash exactly the same string.
 */
package calls

import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Builds the form body of an OAuth-host call: its params and the API version "v", and with a
 * secret the md5 signature "sig" of those params and the secret.
 */
object RequestSigner {

    @JvmStatic
    fun sign(params: Map<String, String>, version: String, secret: String?, platform: String): String {
        // For example, params {a=1} with version 5.1 give a=1&v=5.1. Only values are URL-encoded,
        // and entries keep the map's order. A "v" the caller put in params is replaced by version
        // and keeps its position.
        val query = (params + ("v" to version)).entries
            .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        if (secret == null) return query
        // The md5 hash is taken of the query text with the secret appended right after it, for
        // example "a=1&v=5.1" + secret.
        return "$query&sig=" + md5(query + secret)
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
