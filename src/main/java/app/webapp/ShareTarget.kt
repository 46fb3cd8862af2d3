/*
 * A share target that is sent between components as a Parcelable. The parcel constructor reads the
 * fields back in the same order that writeToParcel writes them.
 */
package app.webapp

import android.os.Parcel
import android.os.Parcelable

/**
 * A user that the share screen sent the mini-app to (the "targets" of its result).
 */
class ShareTarget(
    val id: Long,
    val firstName: String,
    val lastName: String,
    val photo: String?,
    val sex: Int
) : Parcelable {

    /**
     * The order must match writeToParcel exactly: a long, three strings, then an int. A null first
     * or last name comes back as an empty string.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(photo)
        dest.writeInt(sex)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so that Android's parcel framework finds it as the class's static creator.
     */
    companion object CREATOR : Parcelable.Creator<ShareTarget> {
        override fun createFromParcel(parcel: Parcel): ShareTarget = ShareTarget(parcel)

        override fun newArray(size: Int): Array<ShareTarget?> = arrayOfNulls(size)
    }
}
