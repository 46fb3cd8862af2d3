/*
 * Writes 1 or 0 and reads any non-zero byte back as true; reads must follow write order.
 */
package app.ui.util

import android.os.Parcel

/**
 * Booleans in an android Parcel, as one byte each.
 */
object ParcelHelper {

    @JvmStatic
    fun writeBoolean(parcel: Parcel, value: Boolean) = parcel.writeByte(if (value) 1 else 0)

    @JvmStatic
    fun readBoolean(parcel: Parcel): Boolean = parcel.readByte() != 0.toByte()
}
