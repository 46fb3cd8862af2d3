/*
 * Holds the answer of a phone validation. It is built from server JSON by parse or from a Parcel2
 * by CREATOR, and it is written back by writeToParcel. The two parcel methods must keep the same
 * field order and the same enum encoding. parse turns a missing sid into an empty string and
 * missing optional texts into null.
 */
package auth

import org.json.JSONObject
import serialize.Parcel2

/**
 * The answer of auth.validatePhone: the validation session, how the code is sent, how long to wait
 * before the next send, and the masked phone and libverify session when the server gives them.
 */
class VerificationInfo(
    val sid: String,
    val validationType: ValidationType?,
    val delay: Int = 0,
    val codeLength: Int = 0,
    val phoneMask: String? = null,
    val extraSid: String? = null,
    val attempts: Int = 0
) : Parcel2.BaseItem() {

    /** The wait before the code may be sent again. */
    val timeoutMillis: Long
        get() = delay * 1000L

    /** Only an answer with a session and a libverify check session can go on to the check screen. */
    fun isValid(): Boolean = sid.isNotEmpty() && !extraSid.isNullOrEmpty()

    enum class ValidationType(val value: String) {
        VALIDATION_TYPE_SMS("sms"),
        VALIDATION_TYPE_IVR("ivr"),
        VALIDATION_TYPE_CALL_RESET("callreset");

        companion object {
            /**
             * Matches the server's wire value, not the enum name. An empty value, as from a
             * missing field, or an unknown one gives null.
             */
            fun from(value: String?): ValidationType? = values().firstOrNull { it.value == value }
        }
    }

    override fun writeToParcel(s: Parcel2) {
        s.writeString(sid)
        // The enum name is written rather than its wire value, because CREATOR reads it back with
        // valueOf. A null type is written as null and read back as null.
        s.writeString(validationType?.name)
        s.writeInt(delay)
        s.writeInt(codeLength)
        s.writeString(phoneMask)
        s.writeString(extraSid)
        s.writeInt(attempts)
    }

    companion object {
        fun parse(json: JSONObject): VerificationInfo = VerificationInfo(
            sid = json.optString("sid"),
            validationType = ValidationType.from(json.optString("validation_type")),
            delay = json.optInt("delay"),
            codeLength = json.optInt("code_length"),
            phoneMask = json.optString("phone_mask").ifEmpty { null },
            extraSid = json.optString("libverify_session_id").ifEmpty { null },
            attempts = json.optInt("attempts")
        )

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<VerificationInfo> {
            // sid is read with !! because writeToParcel always writes the non-null sid first.
            override fun create(s: Parcel2) = VerificationInfo(
                s.readString()!!,
                s.readString()?.let { ValidationType.valueOf(it) },
                s.readInt(),
                s.readInt(),
                s.readString(),
                s.readString(),
                s.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<VerificationInfo>(size)
        }
    }
}

/** The phone validation's answer as the logged-in phone check reads it. */
typealias ValidatePhoneResult = VerificationInfo
