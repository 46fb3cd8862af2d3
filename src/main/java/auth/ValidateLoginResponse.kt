/*
 * Parses a login validation response whose result string selects one of three Result constants,
 * with sid, phone and email alongside.
 */
package auth

import org.json.JSONObject

data class ValidateLoginResponse(
    val result: Result,
    val sid: String?,
    val phone: String?,
    val email: String?
) {
    override fun toString() =
        "VkAuthValidateLoginResponse(result=$result, sid=$sid, phone=$phone, email=$email)"

    companion object {
        fun fromJson(json: JSONObject): ValidateLoginResponse {
            val resultName = json.getString("result")
            // first throws NoSuchElementException when no constant matches, e.g.
            // "need_registration" is rejected here.
            val result = Result.values().first { it.value == resultName }
            // An absent sid, phone or email key yields an empty string rather than null.
            return ValidateLoginResponse(
                result = result,
                sid = json.optString("sid"),
                phone = json.optString("phone"),
                email = json.optString("email")
            )
        }
    }

    enum class Result(val value: String) {
        NEED_PASSWORD("need_password"),
        NEED_PHONE_CONFIRM("need_phone_confirm"),
        NEED_EMAIL_CONFIRM("need_email_confirm")
    }
}
