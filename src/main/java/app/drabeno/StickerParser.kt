/*
 * Turns a JSON object into a concrete Sticker by reading its "sticker_type" value and handing the
 * nested "sticker" object to that type's fromJson.
 */
package app.drabeno

import org.json.JSONException
import org.json.JSONObject

object StickerParser {
    fun parse(json: JSONObject): Sticker {
        val stickerType = json.getString("sticker_type")
        val sticker = json.getJSONObject("sticker")
        // An unknown type throws JSONException instead of returning null.
        return when (stickerType) {
            "renderable" -> RenderableSticker.fromJson(sticker)
            "native" -> NativeSticker.fromJson(sticker)
            else -> throw JSONException("sticker type $stickerType not supported")
        }
    }
}
