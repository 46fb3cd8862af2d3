/*
 * Represents a mention action with an optional style, created from JSON or round-tripped through
 * Parcel2 with a fixed field order.
 */
package webaction

import app.drabeno.ActionType

import serialize.Parcel2

import org.json.JSONObject

data class WebActionMention(
        val mention: String,
        val style: String? = null
) : WebAction() {

    val type = ActionType.MENTION

    override fun writeToParcel(s: Parcel2) {
        s.writeString(mention)
        s.writeString(style)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<WebActionMention> {

            override fun newArray(size: Int): Array<WebActionMention?> = arrayOfNulls(size)

            override fun createFromParcel(s: Parcel2): WebActionMention =
                    WebActionMention(s)
        }

        /**
         * mention is required, and getString throws JSONException when it is absent; a missing
         * style becomes null.
         */
        fun fromJson(json: JSONObject): WebActionMention {
            return WebActionMention(
                    mention = json.getString("mention"),
                    style = json.optString("style", null)
            )
        }

    }

    /**
     * Reads mention and then style, matching writeToParcel; a null mention read fails the !!
     * assertion with NullPointerException.
     */
    constructor(s: Parcel2) : this(
            mention = s.readString()!!, // mention
            style = s.readString()  // style
    )
}
