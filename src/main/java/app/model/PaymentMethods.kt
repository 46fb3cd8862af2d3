/*
 * Wraps an ImageGallery and never returns null for a requested size.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A mini-app's icon in its sizes.
 */
data class PaymentMethods(val images: ImageGallery) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readParcelable<ImageGallery>(ImageGallery::class.java.classLoader)!!)

    /** The icon size for [size] px (see ImageGallery.getImageByWidth); an empty url when none. */
    fun getImage(size: Int): ImageSize = getImageByWidth(size)

    /**
     * When the gallery is empty, the result is a placeholder with an empty url and the requested
     * size. For example, 64 gives ImageSize("", 64, 64), so callers must handle the empty url.
     */
    fun getImageByWidth(width: Int): ImageSize = images.getImageByWidth(width) ?: ImageSize("", width, width)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(images, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentMethods> {
        override fun createFromParcel(parcel: Parcel): PaymentMethods = PaymentMethods(parcel)

        override fun newArray(size: Int): Array<PaymentMethods?> = arrayOfNulls(size)
    }
}
