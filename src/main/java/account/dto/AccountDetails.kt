/*
 * Parses the account answer that a mini-app receives into AccountDetails.
 */
package account.dto

import org.json.JSONObject

/**
 * The user's email or phone number as the server hands it to a mini-app, with the server's
 * signature of the answer.
 */
data class AccountDetails(
    val sign: String,
    val email: String?,
    val phoneNumber: String?
) {
    companion object {
        /**
         * A missing "sign" becomes an empty string, but a missing "email" or "phone_number"
         * becomes null, so callers must check those two for null.
         */
        fun parse(json: JSONObject): AccountDetails = AccountDetails(
            sign = json.optString("sign"),
            email = json.optString("email", null),
            phoneNumber = json.optString("phone_number", null)
        )
    }
}
