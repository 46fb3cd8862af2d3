/*
 * Describes a clickable zone as an action type string, the WebAction it triggers and an optional
 * list of points. fromJson checks the action type against ActionType before it parses the action,
 * then collects the clickable_area points. The Parcel2 constructor and writeToParcel handle the
 * fields in the same order.
 */
package app.drabeno

import org.json.JSONException
import org.json.JSONObject
import serialize.Parcel2
import webaction.WebAction
import webaction.WebActionParser

class WebClickableZone(
        private val actionType: String,
        private val action: WebAction,
        private val clickableArea: List<WebClickablePoint>?
) : Parcel2.BaseItem() {

    /**
     * The !! on the string and on the action makes a null in either slot throw
     * NullPointerException, while the point list may stay null.
     */
    constructor(s: Parcel2) : this(
            s.readString()!!,
            s.readItem<WebAction>(WebAction::class.java.classLoader)!!,
            s.readItemList(WebClickablePoint::class.java.classLoader!!)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebClickableZone) return false

        if (actionType != other.actionType) return false
        if (action != other.action) return false
        if (clickableArea != other.clickableArea) return false

        return true
    }

    override fun hashCode(): Int {
        var result = actionType.hashCode()
        result = 31 * result + action.hashCode()
        // A null area adds 0 to the hash, which agrees with equals treating two null areas as
        // equal.
        result = 31 * result + (clickableArea?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(s: Parcel2) {
        s.writeString(actionType)
        s.writeItem(action)
        s.writeItemList(clickableArea)
    }

    override fun toString(): String =
            "WebClickableZone(actionType=$actionType, action=$action, clickableArea=$clickableArea)"

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<WebClickableZone> = object : Parcel2.ItemCreator<WebClickableZone> {
            override fun create(s: Parcel2) =
                    WebClickableZone(s)

            override fun newArray(size: Int) =
                    arrayOfNulls<WebClickableZone>(size)
        }

        fun fromJson(json: JSONObject): WebClickableZone {
            val actionType = json.getString("action_type")
            // Only known action types that are supported for clickable zones are accepted
            if (ActionType.findByValue(actionType)?.isSupported != true) {
                throw JSONException("Not supported action for clickable zone $actionType")
            }
            // The parser receives the whole zone object, not a nested field.
            val action = WebActionParser.parse(json)
            var clickableArea: ArrayList<WebClickablePoint>? = null
            json.optJSONArray("clickable_area")?.also {
                clickableArea = ArrayList(it.length())
                for (i in 0 until it.length()) {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array. A missing array leaves the area null, and an empty array
                    // gives an empty list.
                    it.optJSONObject(i)?.let { item ->
                        clickableArea!!.add(WebClickablePoint.fromJson(item))
                    }
                }
            }
            return WebClickableZone(actionType, action, clickableArea)
        }
    }
}
