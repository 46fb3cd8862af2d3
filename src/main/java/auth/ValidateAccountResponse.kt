/*
 * Parses an account validation response, mapping its flow_name string to one of four Flow
 * constants and reading the phone, email and sid fields leniently.
 */
package auth

import org.json.JSONObject

data class ValidateAccountResponse(
    val isPhone: Boolean,
    val isEmail: Boolean,
    val flow: Flow,
    val sid: String?
) {
    override fun toString() =
        "VkAuthValidateAccountResponse(isPhone=$isPhone, isEmail=$isEmail, flow=$flow, sid=$sid)"

    companion object {
        fun fromJson(json: JSONObject): ValidateAccountResponse = ValidateAccountResponse(
            isPhone = json.optBoolean("is_phone"),
            isEmail = json.optBoolean("is_email"),
            flow = Flow.fromFlowName(json.getString("flow_name")),
            sid = json.optString("sid")
        )
    }

    enum class Flow(val value: String) {
        NEED_PASSWORD_AND_VALIDATION("need_password_and_validation"),
        NEED_VALIDATION("need_validation"),
        NEED_PASSWORD("need_password"),
        NEED_REGISTRATION("need_registration");

        companion object {
            /**
             * Uses an exact, case-sensitive match on value, e.g. "need_password" gives
             * NEED_PASSWORD; any other string throws IllegalArgumentException, which aborts
             * fromJson.
             */
            fun fromFlowName(flowName: String) =
                Flow.values().firstOrNull { flowName == it.value }
                    ?: throw IllegalArgumentException("Unknown value for flow_name field")
        }
    }
}
