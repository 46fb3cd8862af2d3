/*
 * Web action that carries a single peer id. It compares, hashes and prints by that id, writes the
 * id after the base writeToParcel, reads it back from a Parcel, or builds it from the peer_id JSON
 * field.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WebActionCall(private val peerId: Int) : WebAction() {

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebActionCall) return false
        return peerId == other.peerId
    }

    /**
     * The id itself serves as the hash, which stays consistent with equals.
     */
    override fun hashCode(): Int = peerId

    override fun toString(): String = "WebActionCall(peerId=$peerId)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(peerId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WebActionCall> {
        override fun createFromParcel(parcel: Parcel): WebActionCall = WebActionCall(parcel)
        override fun newArray(size: Int): Array<WebActionCall?> = arrayOfNulls(size)
        /**
         * getInt throws JSONException when peer_id is missing or is not numeric.
         */
        fun fromJson(json: JSONObject): WebActionCall = WebActionCall(json.getInt("peer_id"))
    }
}
