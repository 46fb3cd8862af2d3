/*
 * Represents an app action that is either built from JSON or restored from a Parcel2 in the same
 * field order that writeToParcel writes.
 */
package webaction

import app.drabeno.ActionType

import serialize.Parcel2

import org.json.JSONObject

data class WebActionApp(
        val appId: Int,
        val appContext: String? = null
) : WebAction() {

    /**
     * Fixed for the class and never written to the parcel.
     */
    val type = ActionType.APP

    override fun writeToParcel(s: Parcel2) {
        s.writeInt(appId)
        s.writeString(appContext)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<WebActionApp> {

            override fun newArray(size: Int): Array<WebActionApp?> = arrayOfNulls(size)

            override fun createFromParcel(s: Parcel2): WebActionApp =
                    WebActionApp(s)
        }

        /**
         * app_id is required, and getInt throws JSONException when it is absent; a missing
         * app_context becomes null.
         */
        fun fromJson(json: JSONObject): WebActionApp {
            return WebActionApp(
                    appId = json.getInt("app_id"),
                    appContext = json.optString("app_context", null)
            )
        }
    }

    /**
     * Reads appId and then appContext, matching the writeToParcel order.
     */
    constructor(s: Parcel2) : this(
            s.readInt(),   // appId
            s.readString()   // appContext
    )
}
