/*
 * Immutable url with width and height, parceled field by field.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One size of an image: its url and dimensions.
 */
data class ImageSize(val url: String, val width: Int, val height: Int) : Parcelable {

    /**
     * Reads url, width and height in the order writeToParcel writes them, so a new field must go
     * into both at the same position. A null url throws through !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readInt(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageSize> {
        override fun createFromParcel(parcel: Parcel): ImageSize = ImageSize(parcel)

        override fun newArray(size: Int): Array<ImageSize?> = arrayOfNulls(size)
    }
}
