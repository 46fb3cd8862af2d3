/*
 * Describes the phone that will receive a verification code, the code length and a waiting time,
 * all taken from the nested "callreset" object of a JSON reply. codeLength is private, so outside
 * this class it shows only through equality, hashing and toString.
 */
package auth

import org.json.JSONException
import org.json.JSONObject

/**
 * модель информации о номере телефона, на который приходит сообщение с кодом проверки
 */
class ValidatePhoneInfo(
    val phone: String,
    private val codeLength: Int,
    val waitingTime: Long
) {

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is ValidatePhoneInfo) return false

        return when {
            phone != other.phone -> false
            codeLength != other.codeLength -> false
            waitingTime != other.waitingTime -> false
            else -> true
        }
    }

    override fun hashCode() : Int {
        var result = phone.hashCode()
        result = 31 * result + codeLength
        result = 31 * result + waitingTime.hashCode()
        return result
    }

    override fun toString() =
        "VkAuthValidatePhoneInfo(phone=$phone, codeLength=$codeLength, waitingTime=$waitingTime)"

    companion object {

        @Throws(JSONException::class)
        fun parse(json: JSONObject) : ValidatePhoneInfo {
            // getJSONObject throws JSONException if "callreset" is absent. The fields below fall
            // back to an empty string or 0 instead, so a missing waiting_time_ms gives waitingTime
            // 0.
            val json = json.getJSONObject("callreset")
            val phone = json.optString("phone_template")
            val codeLength = json.optInt("code_length", 0)
            val waitingTime = json.optLong("waiting_time_ms", 0)
            return ValidatePhoneInfo(phone, codeLength, waitingTime)
        }
    }
}
