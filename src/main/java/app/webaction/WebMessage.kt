/*
 * Holds a message's optional text and payload plus a confirmation flag, built from JSON or moved
 * through a Parcel in a fixed field order.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import app.ext.boolToInt
import org.json.JSONObject

class WebMessage(
        val text: String?,
        val payload: String?,
        val showConfirmation: Boolean
) : Parcelable {

    override fun toString(): String {
        return "WebMessage(text=$text, payload=$payload, showConfirmation=$showConfirmation)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(payload)
        // The flag travels as an int, and the Parcel constructor counts only 1 as true.
        parcel.writeInt(showConfirmation.boolToInt())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in writeToParcel's order; unlike the JSON path, text and payload can come back
     * null here.
     */
    constructor(parcel: Parcel) : this(
            text = parcel.readString(),
            payload = parcel.readString(),
            showConfirmation = parcel.readInt() == 1
    )

    companion object CREATOR : Parcelable.Creator<WebMessage> {
        // optString gives an empty string for a missing key, so messages built here never hold
        // null text or payload; show_confirmation defaults to false.
        fun fromJson(json: JSONObject) =
                WebMessage(
                        text = json.optString("text"),
                        payload = json.optString("payload"),
                        showConfirmation = json.optBoolean("show_confirmation", false)
                )

        override fun createFromParcel(parcel: Parcel): WebMessage {
            return WebMessage(parcel)
        }

        override fun newArray(size: Int): Array<WebMessage?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebMessage) return false

        if (text != other.text) return false
        if (payload != other.payload) return false
        if (showConfirmation != other.showConfirmation) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0 and the flag adds 1 or 0; for example null text and payload with
        // showConfirmation true gives 31*(31*0+0)+1 = 1.
        var result = text?.hashCode() ?: 0
        result = 31 * result + (payload?.hashCode() ?: 0)
        result = 31 * result + if (showConfirmation) 1 else 0
        return result
    }
}
