/*
 * Reads an auth answer on demand: every property queries the wrapped JSONObject on each access, so
 * changes to it show up at once.
 */
package auth.model

import org.json.JSONObject

/**
 * An answer of the auth server (the OAuth host's JSON), read field by field; a missing text reads
 * as empty.
 */
class RequestContext(val json: JSONObject) {

    val status: String
        get() = json.optString("status")

    val token: String
        get() = json.optString("access_token")

    val errorCode: String
        get() = json.optString("error")

    val errorDescription: String
        get() = json.optString("error_description")

    /**
     * Returns the same text as errorDescription, and the auth exceptions use it as their message.
     */
    val errorMessage: String
        get() = errorDescription

    /**
     * An absent or empty email becomes null, unlike the other text fields, which read as empty.
     */
    val email: String?
        get() = json.optString("email").ifEmpty { null }

    val sid: String
        get() = json.optString("sid")

    val phoneMask: String
        get() = json.optString("phone_mask")

    /**
     * Every field of the answer.
     */
    val data: Map<String, Any>
        get() = json.keys().asSequence().associateWith { json.get(it) }
}
