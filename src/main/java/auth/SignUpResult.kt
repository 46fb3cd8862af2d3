/*
 * Parses a sign-up result made of a required integer mid and two optional hash strings.
 */
package auth

import org.json.JSONObject

data class SignUpResult(val mid: Int, val directAuthHash: String?, val csrfHash: String?) {
    override fun toString() =
        "VkAuthSignUpResult(mid=$mid, directAuthHash=$directAuthHash, csrfHash=$csrfHash)"

    companion object {
        /**
         * getInt throws when mid is absent or cannot be read as an int, while each hash becomes
         * null when its key is absent.
         */
        fun fromJson(json: JSONObject): SignUpResult = SignUpResult(
            mid = json.getInt(KEY_MID),
            directAuthHash = json.optString(KEY_DIRECT_AUTH_HASH, null),
            csrfHash = json.optString(KEY_HASH, null)
        )

        private const val KEY_MID = "mid"
        private const val KEY_DIRECT_AUTH_HASH = "direct_auth_hash"
        private const val KEY_HASH = "hash"
    }
}
