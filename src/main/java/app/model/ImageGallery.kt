/*
 * Holds image sizes and picks one by width. With widths 50, 100 and 200, a request for 80 gives
 * the 100 one, a request for 300 gives the 200 one, and an empty gallery gives null. fromJson
 * builds the list from prefixed keys of a JSON object.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The sizes of one image (a photo, an icon), smallest first.
 */
data class ImageGallery(val images: List<ImageSize>) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(ImageSize.CREATOR)!!)

    /**
     * The smallest size at least [width] wide, else the widest one; null when there is none.
     */
    fun getImageByWidth(width: Int): ImageSize? =
        images.sortedBy { it.width }.let { sorted -> sorted.firstOrNull { it.width >= width } ?: sorted.lastOrNull() }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(images)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageGallery> {
        override fun createFromParcel(parcel: Parcel): ImageGallery = ImageGallery(parcel)

        override fun newArray(size: Int): Array<ImageGallery?> = arrayOfNulls(size)

        /**
         * The square sizes named "<prefix><size>" in [json] (photo_50, photo_100, ...); empty
         * urls are left out.
         */
        fun fromJson(prefix: String, json: JSONObject): ImageGallery {
            val images = ArrayList<ImageSize>()
            for (key in json.keys()) {
                // With prefix "photo_", key "photo_100" gives 100, while "photo_max" or a key
                // without the prefix is skipped.
                val size = key.takeIf { it.startsWith(prefix) }?.removePrefix(prefix)?.toIntOrNull() ?: continue
                val url = json.optString(key)
                // The number is used as both width and height, because these sizes are square.
                if (url.isNotEmpty()) images.add(ImageSize(url, size, size))
            }
            images.sortBy { it.width }
            return ImageGallery(images)
        }
    }
}
