/*
 * Web action that holds one url string and compares, hashes and prints by it. It writes the url
 * after the base writeToParcel and reads it back as a required value. fromJson builds an instance
 * only when the url is present and not empty.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WebActionOpenInternalVkUi(private val url: String) : WebAction() {

    /**
     * The !! throws NullPointerException if the parcel holds a null string at this position.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebActionOpenInternalVkUi) return false
        return url == other.url
    }

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = "WebActionOpenInternalVkUi(url=$url)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WebActionOpenInternalVkUi> {
        override fun createFromParcel(parcel: Parcel): WebActionOpenInternalVkUi = WebActionOpenInternalVkUi(parcel)
        override fun newArray(size: Int): Array<WebActionOpenInternalVkUi?> = arrayOfNulls(size)
        fun fromJson(json: JSONObject): WebActionOpenInternalVkUi? {
            // optString gives an empty string for a missing key, so an absent or empty url makes
            // fromJson return null.
            return json.optString("url")
                ?.takeIf { it.isNotEmpty() }
                ?.let { WebActionOpenInternalVkUi(it) }
        }
    }
}
