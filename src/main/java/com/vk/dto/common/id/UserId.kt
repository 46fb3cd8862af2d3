/*
 * Wraps a user or community id as one Long, with value equality from the data class; it parcels as
 * that single long and prints as the bare number, e.g. UserId(-15) gives "-15".
 */
package com.vk.dto.common.id

import android.os.Parcel
import android.os.Parcelable

/**
 * The numeric id of a user (or, negative, of a community).
 */
data class UserId(val value: Long) : Parcelable {

    constructor(userId: UserId) : this(userId.value)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(value)

    override fun toString(): String = value.toString()

    companion object {
        /** No user. */
        @JvmField
        val DEFAULT = UserId(0L)

        // Parcelable needs a static field named CREATOR; @JvmField exposes it as one.
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserId> {
            // Reads back the single long that writeToParcel writes, so the two must stay in step.
            override fun createFromParcel(source: Parcel) = UserId(source.readLong())
            override fun newArray(size: Int): Array<UserId?> = arrayOfNulls(size)
        }
    }
}
