/*
 * Represents a hashtag action with an optional style, created from JSON or round-tripped through
 * Parcel2 with a fixed field order.
 */
package webaction

import app.drabeno.ActionType

import serialize.Parcel2

import org.json.JSONObject

data class WebActionHashtag(
        val hashtag: String,
        val style: String? = null
) : WebAction() {

    val type = ActionType.HASHTAG

    override fun writeToParcel(s: Parcel2) {
        s.writeString(hashtag)
        s.writeString(style)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<WebActionHashtag> {

            override fun newArray(size: Int): Array<WebActionHashtag?> = arrayOfNulls(size)

            override fun createFromParcel(s: Parcel2): WebActionHashtag = WebActionHashtag(s)
        }

        /**
         * hashtag is required, and getString throws JSONException when it is absent; a missing
         * style becomes null.
         */
        fun fromJson(json: JSONObject): WebActionHashtag {
            return WebActionHashtag(
                    hashtag = json.getString("hashtag"),
                    style = json.optString("style", null)
            )
        }
    }

    /**
     * Reads hashtag and then style, matching writeToParcel; a null hashtag read fails the !!
     * assertion with NullPointerException.
     */
    constructor(s: Parcel2) : this(
            hashtag = s.readString()!!, // hashtag
            style = s.readString()  // style
    )
}
