/*
 * Parses the mailbox answer JSON into a status, an address and suggestions, reading each key
 * leniently.
 */
package emaildata

import app.ext.toStringList
import org.json.JSONObject

/**
 * The server's answer about a new mailbox (email.canCreate, email.create): its status ("ok" when
 * the name is free or the mailbox was made), the address, and free names to suggest.
 */
class EmailResponse(val status: String, val email: String?, val suggestions: List<String>) {
    companion object {
        /**
         * A missing status gives an empty string, a missing email gives null, and a missing
         * suggestions array gives an empty list.
         */
        fun parse(json: JSONObject): EmailResponse = EmailResponse(
            status = json.optString("status"),
            email = json.optString("email", null),
            suggestions = json.optJSONArray("suggestions")?.toStringList() ?: emptyList()
        )
    }
}
