/*
 * Models a user profile that is parsed from a JSON response and passed between Android components
 * as a Parcelable. fromJson requires only first_name and fills the other fields with empty
 * strings, false or a null avatar when their keys are absent. writeToParcel and CREATOR must
 * handle the seven fields in the same order and encoding, or fields would be read into the wrong
 * properties.
 */
package auth

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class ProfileInfo(
    val firstName: String,
    val lastName: String,
    val has2FA: Boolean,
    val avatar: String?,
    val phone: String,
    val canUnbindPhone: Boolean,
    val hasPassword: Boolean
) : Parcelable {

    /**
     * Computed once when the object is built and declared outside the constructor, so equals and
     * hashCode ignore it; an empty last name leaves a trailing space, e.g. "Ann ".
     */
    val fullName = "$firstName $lastName"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(lastName)
        // Booleans are written as 1 or 0, and createFromParcel treats any non-zero int as true.
        dest.writeInt(if (has2FA) 1 else 0)
        dest.writeString(avatar)
        dest.writeString(phone)
        dest.writeInt(if (canUnbindPhone) 1 else 0)
        dest.writeInt(if (hasPassword) 1 else 0)
    }

    override fun toString() =
        "VkAuthProfileInfo(firstName=$firstName, lastName=$lastName, has2FA=$has2FA, avatar=$avatar, " +
                "phone=$phone, canUnbindPhone=$canUnbindPhone, hasPassword=$hasPassword)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileInfo> = object : Parcelable.Creator<ProfileInfo> {
            // Reads fields in exactly the order writeToParcel wrote them; the !! on both names and
            // the phone throws if a null string comes back.
            override fun createFromParcel(source: Parcel): ProfileInfo = ProfileInfo(
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readString(),
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0
            )

            override fun newArray(size: Int): Array<ProfileInfo?> = arrayOfNulls(size)
        }

        fun fromJson(json: JSONObject): ProfileInfo = ProfileInfo(
            json.getString("first_name"),
            json.optString("last_name"),
            json.optBoolean("has_2fa"),
            json.optString("photo_200", null),
            json.optString("phone"),
            json.optBoolean("can_unbind_phone"),
            json.optBoolean("has_password")
        )
    }
}
