/*
 * Models a box whose background comes from either a url or a blob, with an optional camera type, a
 * lock flag, an attachment, stickers and service info. fromJson reads the scalar fields, hands
 * stickers, the attachment and service info to their own parsers, and rejects boxes whose
 * background source is inconsistent. The parcel constructor and writeToParcel keep the same field
 * order, with the attachment and service info written as parcelables and the stickers as a typed
 * list. Thanks to the defaults, callers can leave out the last four properties.
 */
package app.drabeno

import serialize.Parcel2
import org.json.JSONException
import org.json.JSONObject

data class DrabeNoBox(
        val backgroundType: String,
        val cameraType: String?,
        val url: String?,
        val blob: String?,
        val locked: Boolean = false,
        val drabeNoAttachment: DrabeNoAttachment? = null,
        val stickers: List<Sticker>? = null,
        val serviceInfo: WebServiceInfo? = null) : Parcel2.BaseItem() {

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<DrabeNoBox> = object : Parcel2.ItemCreator<DrabeNoBox> {
            override fun createFromParcel(parcel: Parcel2): Parcel2.SerializableItem {
                return DrabeNoBox(parcel)
            }

            override fun newArray(i: Int): Array<DrabeNoBox?> {
                return arrayOfNulls(i)
            }
        }

        fun fromJson(json: JSONObject): DrabeNoBox {
            val backgroundType = json.getString("background_type")
            val cameraType = json.optString("camera_type", null)
            val url = json.optString("url", null)
            val blob = json.optString("blob", null)
            val locked = json.optBoolean("locked", false)
            // A missing array gives null stickers and an empty array gives an empty list. Entries
            // that are not objects, or that parse to null, are dropped, so three entries with one
            // non-object yield two stickers.
            val stickers = json.optJSONArray("stickers")?.let {
                MutableList(it.length()) { i ->
                    it.optJSONObject(i)?.let { StickerParser.parse(it) }
                }.filterNotNullTo(ArrayList<Sticker>()).toList()
            }

            // Both url and blob together are always rejected. Having neither is allowed only when
            // backgroundType is "none". A "none" box that has one of them still passes.
            if (url != null && blob != null) {
                throw JSONException("You can't pass url and blob immediately")
            } else if (url == null && blob == null && backgroundType != "none") {
                throw JSONException("Background type $backgroundType require url or blob")
            }

            // Errors from the nested parsers propagate. For example, an attachment whose type is
            // unsupported makes the whole box fail to parse.
            val attachment = json.optJSONObject("attachment")?.let { DrabeNoAttachment.fromJson(it) }
            val serviceInfo = json.optJSONObject("service_info")?.let { WebServiceInfo.fromJson(it) }

            return DrabeNoBox(backgroundType, cameraType, url, blob, locked, attachment, stickers, serviceInfo)
        }
    }

    /**
     * Fields are read in the same order writeToParcel writes them. The attachment, stickers and
     * service info come after locked, so adding a field means changing both places in step.
     */
    constructor(parcel: Parcel2) : this(parcel.readString()!!,
            parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readBoolean(), parcel.readParcelable(DrabeNoAttachment::class.java.classLoader) as DrabeNoAttachment?,
            parcel.readTypedList(Sticker::class.java.classLoader!!),
            parcel.readParcelable(WebServiceInfo::class.java.classLoader) as WebServiceInfo?)

    /**
     * A null attachment, null stickers or null service info is passed straight to the writer. The
     * parcel constructor reads them back with the matching readParcelable and readTypedList calls.
     */
    override fun writeToParcel(parcel: Parcel2) {
        parcel.writeString(backgroundType)
        parcel.writeString(cameraType)
        parcel.writeString(url)
        parcel.writeString(blob)
        parcel.writeBoolean(locked)
        parcel.writeParcelable(drabeNoAttachment)
        parcel.writeTypedList(stickers)
        parcel.writeParcelable(serviceInfo)
    }

}
