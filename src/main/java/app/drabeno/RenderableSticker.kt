/*
 * An image sticker holding a content type, one image source, a placement, a clickable flag and
 * optional zones. fromJson checks the source, and reading from Parcel2 mirrors writeToParcel field
 * for field.
 */
package app.drabeno

import org.json.JSONException
import org.json.JSONObject
import serialize.Parcel2

/**
 * A sticker drawn from an image, given by url or by blob (exactly one), with optional clickable
 * zones.
 */
class RenderableSticker(
        private val contentType: String,
        private val url: String?,
        private val blob: String?,
        private val transform: TitledView,
        private val clickable: Boolean,
        private val clickableZones: List<WebClickableZone>?
) : Sticker(transform, clickable) {

    /**
     * Fields must be read in writeToParcel's order: content type (which must be non-null), url,
     * blob, placement, flag, zones.
     */
    constructor(s: Parcel2) : this(
            s.readString()!!,
            s.readString(),
            s.readString(),
            s.readItem<TitledView>(TitledView::class.java.classLoader)!!,
            s.readBoolean(),
            s.readItemList(WebClickableZone::class.java.classLoader)
    )

    override fun writeToParcel(s: Parcel2) {
        s.writeString(contentType)
        s.writeString(url)
        s.writeString(blob)
        s.writeItem(transform)
        s.writeBoolean(clickable)
        s.writeItemList(clickableZones)
    }

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<RenderableSticker> = object : Parcel2.ItemCreator<RenderableSticker> {
            override fun create(s: Parcel2) = RenderableSticker(s)

            override fun newArray(size: Int) = arrayOfNulls<RenderableSticker>(size)
        }

        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): RenderableSticker {
            val contentType = json.getString("content_type")
            // optString with a null fallback yields null for an absent key, and the check below
            // relies on that.
            val url = json.optString("url", null)
            val blob = json.optString("blob", null)
            // Throws when both sources are absent or both are present. When both are given, each
            // side is false, and false == false is true.
            if ((url == null) == (blob == null)) {
                throw JSONException("Sticker needs either url or blob")
            }
            // An absent array leaves the zones null, and array entries that aren't objects are
            // skipped.
            val zones = json.optJSONArray("clickable_zones")?.let { array ->
                (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(WebClickableZone::fromJson) }
            }
            return RenderableSticker(contentType, url, blob, TitledView.fromJson(json.optJSONObject("transform")),
                    json.optBoolean("clickable"), zones)
        }
    }
}
