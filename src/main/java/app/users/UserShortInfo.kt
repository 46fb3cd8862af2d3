/*
 * Models a user's short profile and carries it between JSON, Android Parcels and value
 * comparisons. fromJson builds an instance from a JSON object, CREATOR rebuilds one through the
 * Parcel constructor, and writeToParcel writes the fields that constructor reads back. Both sides
 * depend on the same field order, so adding or reordering a field means changing both together.
 * equals and hashCode cover all eight constructor fields, including the two private access flags.
 */
package app.users

import android.os.Parcel
import android.os.Parcelable
import app.model.ImageGallery
import com.vk.dto.common.id.UserId
import org.json.JSONObject
import userid.UserIdUtils

class UserShortInfo(
    val id: UserId,
    val firstName: String,
    val lastName: String,
    val isFemale: Boolean,
    private val isClosed: Boolean,
    private val canAccessClosed: Boolean,
    val photo: ImageGallery,
    val city: String?
) : Parcelable {

    /**
     * Falls back to the first name alone when the last name is empty: "Ann" with "" gives "Ann",
     * while "Ann" with "Lee" gives "Ann Lee".
     */
    val fullName: String
        get() = if (lastName.isEmpty()) firstName else "$firstName $lastName"

    /**
     * Reads in the exact order writeToParcel writes. Each boolean is a byte where any nonzero
     * value means true. The !! calls throw if id, a name or photo comes back null, while city may
     * be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<UserId>(UserId::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable<ImageGallery>(ImageGallery::class.java.classLoader)!!,
        parcel.readString()
    )

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UserShortInfo) {
            return false
        }

        if (id != other.id) {
            return false
        }
        if (firstName != other.firstName) {
            return false
        }
        if (lastName != other.lastName) {
            return false
        }
        if (isFemale != other.isFemale) {
            return false
        }
        if (isClosed != other.isClosed) {
            return false
        }
        if (canAccessClosed != other.canAccessClosed) {
            return false
        }
        if (photo != other.photo) {
            return false
        }

        return city == other.city
    }

    /**
     * Folds the same fields equals compares using the multiplier 31, so equal instances hash
     * equally; a null city adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + if (isFemale) 1 else 0
        result = 31 * result + if (isClosed) 1 else 0
        result = 31 * result + if (canAccessClosed) 1 else 0
        result = 31 * result + photo.hashCode()
        result = 31 * result + (city?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(id, 0)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeByte(if (isFemale) 1.toByte() else 0.toByte())
        dest.writeByte(if (isClosed) 1.toByte() else 0.toByte())
        dest.writeByte(if (canAccessClosed) 1.toByte() else 0.toByte())
        dest.writeParcelable(photo, flags)
        dest.writeString(city)
    }

    override fun toString(): String =
        "WebUserShortInfo(id=$id, firstName=$firstName, lastName=$lastName, isFemale=$isFemale, " +
            "isClosed=$isClosed, canAccessClosed=$canAccessClosed, photo=$photo, city=$city)"

    companion object CREATOR : Parcelable.Creator<UserShortInfo> {
        override fun createFromParcel(parcel: Parcel): UserShortInfo = UserShortInfo(parcel)

        override fun newArray(size: Int): Array<UserShortInfo?> = arrayOfNulls(size)

        /**
         * getLong and getString throw JSONException when id, first_name or last_name is absent,
         * but the other fields have defaults. Only a sex value of 1 marks female, the closed flags
         * default to false, and city is null only when there is no city object.
         */
        fun fromJson(json: JSONObject): UserShortInfo =
            UserShortInfo(
                id = UserIdUtils.toUserId(json.getLong("id")),
                firstName = json.getString("first_name"),
                lastName = json.getString("last_name"),
                isFemale = json.optInt("sex") == 1,
                isClosed = json.optBoolean("is_closed"),
                canAccessClosed = json.optBoolean("can_access_closed"),
                photo = ImageGallery.fromJson("photo_", json),
                city = json.optJSONObject("city")?.optString("title")
            )
    }
}
