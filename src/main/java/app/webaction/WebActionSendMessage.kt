/*
 * Describes a web action that sends a WebMessage to a peer given by a numeric id. Both values come
 * from JSON through fromJson or from a Parcel, where the message nests its own Parcelable data.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WebActionSendMessage(val peerId: Long, val message: WebMessage) : WebAction() {

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "WebActionSendMessage(peerId=$peerId, message=$message)"
    }

    /**
     * Reads peerId and then the message, the order writeToParcel writes them after the base data,
     * using WebMessage's class loader; a null message fails the assertion.
     */
    constructor(parcel: Parcel) : this(
            peerId = parcel.readLong(),
            message = parcel.readParcelable<WebMessage>(WebMessage::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(peerId)
        dest.writeParcelable(message, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebActionSendMessage) return false

        if (peerId != other.peerId) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = peerId.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<WebActionSendMessage> {
        override fun createFromParcel(parcel: Parcel): WebActionSendMessage = WebActionSendMessage(parcel)

        override fun newArray(size: Int): Array<WebActionSendMessage?> = arrayOfNulls(size)

        /**
         * getLong and getJSONObject throw JSONException when peer_id or message is missing.
         */
        fun fromJson(json: JSONObject): WebActionSendMessage = WebActionSendMessage(
                peerId = json.getLong("peer_id"),
                message = WebMessage.fromJson(json.getJSONObject("message"))
        )
    }
}
