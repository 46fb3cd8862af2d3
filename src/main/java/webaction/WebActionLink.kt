/*
 * Represents a link action with an optional tooltip text key, created from JSON or round-tripped
 * through Parcel2 with a fixed field order.
 */
package webaction

import app.drabeno.ActionType

import serialize.Parcel2

import org.json.JSONObject

data class WebActionLink(
        val link: String,
        val tooltipTextKey: String?
) : WebAction() {

    val type = ActionType.LINK

    override fun writeToParcel(s: Parcel2) {
        s.writeString(link)
        s.writeString(tooltipTextKey)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<WebActionLink> {

            override fun newArray(size: Int): Array<WebActionLink?> = arrayOfNulls(size)

            override fun createFromParcel(s: Parcel2): WebActionLink = WebActionLink(s)
        }

        /**
         * link is required, and getString throws JSONException when it is absent; a missing
         * tooltip_text_key becomes null.
         */
        fun fromJson(json: JSONObject): WebActionLink {
            return WebActionLink(
                    link = json.getString("link"),
                    tooltipTextKey = json.optString("tooltip_text_key", null)
            )
        }
    }

    /**
     * Reads link and then tooltipTextKey, matching writeToParcel; a null link read fails the !!
     * assertion with NullPointerException.
     */
    constructor(s: Parcel2) : this(
            link = s.readString()!!, // link
            tooltipTextKey = s.readString()  // tooltipTextKey
    )
}
