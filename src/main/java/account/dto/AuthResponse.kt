package account.dto

import org.json.JSONObject

/**
 * The server's answer to a sign-up, kept as it came.
 */
class AuthResponse(val response: JSONObject)
