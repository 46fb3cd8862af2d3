/*
 * Represents a web action that opens a section, identified by a string id, built from JSON or
 * restored from a Parcel.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WebActionOpenSection(val sectionId: String) : WebAction() {

    override fun toString() = "WebActionOpenSection(sectionId=$sectionId)"

    companion object {
        /**
         * Throws JSONException when section_id is missing, since getString has no fallback.
         */
        fun fromJson(json: JSONObject) =
                WebActionOpenSection(
                        json.getString("section_id")
                )

        @JvmField val CREATOR = object : Parcelable.Creator<WebActionOpenSection> {
            override fun createFromParcel(parcel: Parcel): WebActionOpenSection =
                    WebActionOpenSection(parcel)

            override fun newArray(size: Int): Array<WebActionOpenSection?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads only sectionId, so the parcel must already be past any data the base class wrote; a
     * null string fails the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
            sectionId = parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(sectionId)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebActionOpenSection) return false

        if (sectionId != other.sectionId) return false

        return true
    }

    override fun hashCode(): Int {
        return sectionId.hashCode()
    }
}
