/*
 * Web action with no fields: the Parcel constructor reads nothing, and fromJson ignores its input
 * and returns a new instance.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WebActionEmpty() : WebAction() {

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<WebActionEmpty> {
        override fun createFromParcel(parcel: Parcel): WebActionEmpty = WebActionEmpty(parcel)
        override fun newArray(size: Int): Array<WebActionEmpty?> = arrayOfNulls(size)
        fun fromJson(json: JSONObject): WebActionEmpty? = WebActionEmpty()
    }
}
