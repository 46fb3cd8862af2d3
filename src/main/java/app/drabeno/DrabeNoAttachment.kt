/*
 * Models an attachment that carries text, a type limited to url, audio, video or photo, and an
 * optional url, owner id, id and access key. fromJson builds one from JSON and checks the type.
 * The parcel constructor and writeToParcel carry the same fields in the same order, and CREATOR
 * lets Parcel2 rebuild instances.
 */
package app.drabeno

import serialize.Parcel2
import org.json.JSONException
import org.json.JSONObject

data class DrabeNoAttachment(
        val text: String,
        val type: String,
        val url: String?,
        val ownerId: Long?,
        val id: Int?,
        val accessKey: String?) : Parcel2.BaseItem() {

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<DrabeNoAttachment> = object : Parcel2.ItemCreator<DrabeNoAttachment> {
            override fun createFromParcel(parcel: Parcel2): Parcel2.SerializableItem {
                return DrabeNoAttachment(parcel)
            }

            // Returns an array of i nulls for Parcel2 to fill.
            override fun newArray(i: Int): Array<DrabeNoAttachment?> {
                return arrayOfNulls(i)
            }
        }

        /**
         * Text and type are required, because getString throws JSONException when either is
         * missing. Any type outside the four listed values is rejected.
         */
        fun fromJson(jsonObject: JSONObject): DrabeNoAttachment {
            val text = jsonObject.getString("text")
            val type = jsonObject.getString("type")
            if (type !in listOf("url", "audio", "video", "photo")) {
                throw JSONException("Attachment type not supported $type")
            }

            val url = jsonObject.optString("url", null)
            // A zero owner id or id means the value is absent
            val ownerId = jsonObject.optLong("owner_id", 0L).let { if (it != 0L) it else null }
            // An id of 0 and a missing id both become null. So {"id": 0} parses to id == null, and
            // a real id of 0 cannot be kept.
            val id = jsonObject.optInt("id", 0).let { if (it != 0) it else null }
            val accessKey = jsonObject.optString("access_key", null)

            return DrabeNoAttachment(text, type, url, ownerId, id, accessKey)
        }
    }

    /**
     * The read order must match writeToParcel exactly: text, type, url, ownerId, id, accessKey.
     * Reordering either side shifts every later field. An absent owner id or id travels as 0.
     */
    constructor(parcel: Parcel2) : this(parcel.readString()!!, parcel.readString()!!,
            parcel.readString(), parcel.readLong().let { if (it != 0L) it else null },
            parcel.readInt().let { if (it != 0) it else null }, parcel.readString())

    /**
     * Only type and text are written as non-null strings, and the parcel constructor relies on
     * this through its !! reads.
     */
    override fun writeToParcel(parcel: Parcel2) {
        parcel.writeString(text)
        parcel.writeString(type)
        parcel.writeString(url)
        parcel.writeLong(ownerId ?: 0L)
        parcel.writeInt(id ?: 0)
        parcel.writeString(accessKey)
    }

}
