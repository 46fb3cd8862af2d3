/*
 * Base type for clickable-zone actions. The companion chooses the subclass by the JSON's "type"
 * string and calls its fromJson. For "callback", only the nested "payload" object is passed on,
 * which is null when the JSON has none.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * Base of the clickable-zone actions: Parcelable, writes nothing of its own, and builds the
 * action that the JSON's "type" names.
 */
abstract class WebAction : Parcelable {

    /**
     * A subclass with fields must write them in its own override; this base writes nothing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Returns null for an unknown type or when the type's own fields are not there.
         */
        fun parse(json: JSONObject): WebAction? = when (json.optString("type")) {
            "call" -> WebActionCall.fromJson(json)
            "empty" -> WebActionEmpty.fromJson(json)
            "open_internal_vkui" -> WebActionOpenInternalVkUi.fromJson(json)
            "open_native_app" -> WebActionOpenNativeApp.fromJson(json)
            "open_section" -> WebActionOpenSection.fromJson(json)
            "send_payload" -> WebActionPayload.fromJson(json)
            "callback" -> WebActionPayload2.fromJson(json.optJSONObject("payload"))
            "request_permission" -> WebActionRequestPermission.fromJson(json)
            "send_message" -> WebActionSendMessage.fromJson(json)
            else -> null
        }
    }
}
