package app.ui.util

import android.os.Parcel

/**
 * Booleans in a Parcel as one int: 1 for true, 0 for false.
 */
object ParcelHelper {
    fun writeBoolean(parcel: Parcel, value: Boolean) = parcel.writeInt(if (value) 1 else 0)

    fun readBoolean(parcel: Parcel): Boolean = parcel.readInt() != 0
}
