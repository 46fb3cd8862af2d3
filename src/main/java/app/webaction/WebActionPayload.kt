/*
 * Open web action holding one required payload string. It writes the payload after the base
 * writeToParcel, rebuilds itself from a Parcel, or builds from the payload JSON field.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

open class WebActionPayload(private val payload: String) : WebAction() {

    /**
     * The !! throws NullPointerException if the parcel holds a null string at this position.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(payload)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WebActionPayload> {
        override fun createFromParcel(parcel: Parcel): WebActionPayload = WebActionPayload(parcel)
        override fun newArray(size: Int): Array<WebActionPayload?> = arrayOfNulls(size)
        /**
         * getString throws JSONException when payload is missing.
         */
        fun fromJson(json: JSONObject): WebActionPayload = WebActionPayload(json.getString("payload"))
    }
}
