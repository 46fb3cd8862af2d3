/*
 * Carries a document type name and its maximum count, parsed from the JSON keys "type" and
 * "max_count" or read back from a Parcel2 through CREATOR.
 */
package app.identity.model

import serialize.Parcel2
import org.json.JSONObject

class WebIdentityDocumentType(val type: String, val maxCount: Int) : Parcel2.BaseItem() {

    constructor(json: JSONObject) : this(
        type = json.getString("type"),
        maxCount = json.getInt("max_count")
    )

    constructor(parcelable: Parcel2) : this(type = parcelable.readString()!!, maxCount = parcelable.readInt())

    /**
     * Writes type and then maxCount, the same order the Parcel2 constructor reads them, so
     * reordering either side breaks the round trip.
     */
    override fun writeToParcel(dest: Parcel2) {
        dest.writeString(type)
        dest.writeInt(maxCount)
    }

    companion object CREATOR : Parcel2.ItemCreator<WebIdentityDocumentType> {

        override fun createFromParcel(parcel: Parcel2) = WebIdentityDocumentType(parcel)

        override fun newArray(size: Int) = arrayOfNulls<WebIdentityDocumentType>(size)
    }
}
