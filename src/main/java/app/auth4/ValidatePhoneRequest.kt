/*
 * Wraps auth.validatePhone: it sends the session, the phone and four behaviour flags, then parses
 * "response" into VerificationInfo.
 */
package app.auth4

import auth.VerificationInfo
import org.json.JSONObject

/**
 * Wraps auth.validatePhone: sends a confirmation code to [phone] (the session's phone when null)
 * within validation session [sid]; the answer's sid names the session that confirms it.
 */
class ValidatePhoneRequest(
    sid: String?,
    phone: String?,
    validateEmail: Boolean,
    allowCallReset: Boolean,
    allowLibverify: Boolean,
    isSilent: Boolean
) : AuthRequest<VerificationInfo>("auth.validatePhone") {
    /**
     * The four booleans choose email validation, call reset, libverify, and whether to send
     * silently.
     */
    init {
        addStringParam("sid", sid)
        addStringParam("phone", phone)
        addBooleanParam("validate_email", validateEmail)
        addBooleanParam("allow_callreset", allowCallReset)
        addBooleanParam("allow_libverify", allowLibverify)
        addBooleanParam("silent", isSilent)
    }

    /**
     * getJSONObject throws JSONException when "response" is missing or is not an object.
     */
    override fun parseResponse(responseJson: JSONObject): VerificationInfo {
        return VerificationInfo.parse(responseJson.getJSONObject("response"))
    }
}
