/*
 * Wraps the raw banner JSON and parcels it as its string form, so the object survives a Parcel
 * without being mapped to fields.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The catalog banner of a mini-app, as the server sent it ("catalog_banner").
 */
class CatalogBanner(val json: JSONObject) : Parcelable {

    /**
     * Parses the string that writeToParcel wrote; a null string throws through !!.
     */
    constructor(parcel: Parcel) : this(JSONObject(parcel.readString()!!))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json.toString())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CatalogBanner> {
        override fun createFromParcel(parcel: Parcel): CatalogBanner = CatalogBanner(parcel)

        override fun newArray(size: Int): Array<CatalogBanner?> = arrayOfNulls(size)

        /**
         * A null object yields a null banner instead of an empty one.
         */
        fun parse(json: JSONObject?): CatalogBanner? = json?.let { CatalogBanner(it) }
    }
}
