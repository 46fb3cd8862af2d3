/*
 * Carries the JSON object through a Parcel as its string form; reading parses a new JSONObject
 * from that string.
 */
package signup

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The values the server already knows for the fields a sign-up still needs
 * ("extend_fields_values"), as it sent them.
 */
class SignUpIncompleteFields(val json: JSONObject) : Parcelable {

    /**
     * Reads the string that writeToParcel wrote; a parse error surfaces as a JSONException.
     */
    constructor(parcel: Parcel) : this(JSONObject(parcel.readString()!!))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json.toString())
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the companion compiles to the static field Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<SignUpIncompleteFields> {
        override fun createFromParcel(parcel: Parcel): SignUpIncompleteFields = SignUpIncompleteFields(parcel)

        override fun newArray(size: Int): Array<SignUpIncompleteFields?> = arrayOfNulls(size)

        /** Null when the server sent none. */
        fun parse(json: JSONObject?): SignUpIncompleteFields? = json?.let { SignUpIncompleteFields(it) }
    }
}
