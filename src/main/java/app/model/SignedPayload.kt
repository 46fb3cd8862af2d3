/*
 * Holds a signature hash, its timestamp and a request id, read from the response object of a JSON
 * reply. It implements Parcelable so it can be written to and restored from an Android Parcel.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class SignedPayload(val hash: String, val timestamp: Long, val requestId: String?) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes: hash, then timestamp, then request id. The !!
     * on the hash throws if it was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hash)
        parcel.writeLong(timestamp)
        parcel.writeString(requestId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun parse(json: JSONObject): SignedPayload {
            // getJSONObject, getString and getLong throw JSONException if response, sign or ts is
            // missing.
            val content = json.getJSONObject("response")
            val hash = content.getString("sign")
            val timestamp = content.getLong("ts")
            // optString returns an empty string when request_id is absent, so parse never produces
            // a null requestId.
            val requestId = content.optString("request_id")

            return SignedPayload(hash, timestamp, requestId)
        }

        @JvmField val CREATOR = object : Parcelable.Creator<SignedPayload> {
            override fun createFromParcel(parcel: Parcel): SignedPayload = SignedPayload(parcel)
            override fun newArray(size: Int): Array<SignedPayload?> = arrayOfNulls(size)
        }
    }
}
