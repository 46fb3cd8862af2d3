package signup

import org.json.JSONObject
import serialize.Parcel2

/**
 * The profile values the server already has for a sign-up that was left incomplete
 * ("extend_fields_values"), so the screens can be filled with them.
 */
data class SignUpIncompleteFields(
    val firstName: String?,
    val lastName: String?,
    val birthday: String?,
    val gender: Gender
) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        s.writeString(firstName)
        s.writeString(lastName)
        s.writeString(birthday)
        s.writeString(gender.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<SignUpIncompleteFields> {
            override fun createFromParcel(s: Parcel2): Any =
                SignUpIncompleteFields(s.readString(), s.readString(), s.readString(), Gender.valueOf(s.readString()!!))

            override fun newArray(size: Int): Array<SignUpIncompleteFields?> = arrayOfNulls(size)
        }

        /** A null object gives null. */
        fun parse(json: JSONObject?): SignUpIncompleteFields? {
            json ?: return null
            val gender = Gender.values().firstOrNull { it.value == json.optString("gender") } ?: Gender.UNDEFINED
            return SignUpIncompleteFields(
                json.optString("first_name").ifEmpty { null },
                json.optString("last_name").ifEmpty { null },
                json.optString("birthday").ifEmpty { null },
                gender
            )
        }
    }
}
