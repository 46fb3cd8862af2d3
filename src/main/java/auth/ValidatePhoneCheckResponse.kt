/*
 * Holds the result of a phone-confirmation status check: a numeric status, a masked phone and a
 * sid. It is built from JSON through parse, or round-tripped through a Parcel2, where serializeTo
 * writes the same three fields that CREATOR reads back.
 */
package auth

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import serialize.Parcel2
import serialize.Parcel2.ItemCreator
import serialize.Parcel2.SerializableItem

/**
 * модель ответа на запрос проверки статуса обработки подтверждения номера телефона
 */
class ValidatePhoneCheckResponse(
    val status: Int,
    val phoneMask: String,
    val sid: String
) : SerializableItem {

    /**
     * The write order int, string, string must match the read order in createFrom; changing one
     * side alone shifts every later field.
     */
    @Throws(IOException::class)
    override fun serializeTo(parcel: Parcel2) {
        parcel.writeInt(status)
        parcel.writeString(phoneMask)
        parcel.writeString(sid)
    }

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is ValidatePhoneCheckResponse) return false

        return when {
            status != other.status -> false
            phoneMask != other.phoneMask -> false
            sid != other.sid -> false
            else -> true
        }
    }

    override fun hashCode() : Int {
        var result = status
        result = 31 * result + phoneMask.hashCode()
        result = 31 * result + sid.hashCode()
        return result
    }

    override fun toString() =
        "VkAuthValidatePhoneCheckResponse(status=$status, phoneMask=$phoneMask, sid=$sid)"

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: ItemCreator<ValidatePhoneCheckResponse> = object : ItemCreator<ValidatePhoneCheckResponse> {

            override fun createFrom(parcel: Parcel2) : ValidatePhoneCheckResponse {
                val status = parcel.readInt()
                // The !! turns a null string from the parcel into a NullPointerException instead
                // of a partly filled response.
                val phoneMask = parcel.readString()!!
                val sid = parcel.readString()!!
                return ValidatePhoneCheckResponse(status, phoneMask, sid)
            }

            override fun newArray(size: Int) = arrayOfNulls<ValidatePhoneCheckResponse>(size)
        }

        @Throws(JSONException::class)
        fun parse(json: JSONObject) : ValidatePhoneCheckResponse {
            // optString yields an empty string when phone or sid is missing, whereas getInt throws
            // JSONException, so status is the only required key.
            val phoneMask = json.optString("phone")
            val sid = json.optString("sid")
            val status = json.getInt("status")
            return ValidatePhoneCheckResponse(status, phoneMask, sid)
        }
    }
}
