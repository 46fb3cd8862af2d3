/*
 * Wraps raw JSON text as a web action payload and carries it through a Parcel as a single string.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WebActionPayload2(private val payload: String) : WebAction() {

    constructor(parcel: Parcel) : this(
        payload = parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(payload)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<WebActionPayload2> {
        override fun createFromParcel(parcel: Parcel): WebActionPayload2 {
            return WebActionPayload2(parcel)
        }

        override fun newArray(size: Int): Array<WebActionPayload2?> {
            return arrayOfNulls(size)
        }

        /**
         * A null object yields an empty payload instead of failing.
         */
        fun fromJson(json: JSONObject?) =
            WebActionPayload2(
                json?.toString() ?: ""
            )
    }

}
