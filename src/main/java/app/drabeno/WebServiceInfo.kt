/*
 * Holds a mask id, two optional integer ids and a text-editor flag, built from JSON or moved
 * through Parcel2, with equality over all four fields. The nullable ints use the OrNull read and
 * write pair, and the two sides must stay matched.
 */
package app.drabeno

import app.ext.optIntOrNull
import org.json.JSONObject
import serialize.Parcel2

class WebServiceInfo(
        private val maskId: String?,
        private val userIdBirthday: Int?,
        private val openTextEditor: Boolean,
        private val situationalSuggestId: Int?
) : Parcel2.BaseItem() {

    /**
     * The order must match writeToParcel: string, nullable int, boolean, nullable int. A mismatch
     * would misread every field after it.
     */
    constructor(s: Parcel2) : this(
            s.readString(),
            s.readIntOrNull(),
            s.readBoolean(),
            s.readIntOrNull()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebServiceInfo) return false

        if (maskId != other.maskId) return false
        if (userIdBirthday != other.userIdBirthday) return false
        if (openTextEditor != other.openTextEditor) return false
        if (situationalSuggestId != other.situationalSuggestId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maskId?.hashCode() ?: 0
        result = 31 * result + (userIdBirthday?.hashCode() ?: 0)
        // The flag adds 1 or 0, so when every other field is null and the flag is on, the hash is
        // 31.
        result = 31 * result + (if (openTextEditor) 1 else 0)
        result = 31 * result + (situationalSuggestId?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(s: Parcel2) {
        s.writeString(maskId)
        s.writeIntOrNull(userIdBirthday)
        s.writeBoolean(openTextEditor)
        s.writeIntOrNull(situationalSuggestId)
    }

    override fun toString(): String =
            "WebServiceInfo(maskId=$maskId, userIdBirthday=$userIdBirthday, openTextEditor=$openTextEditor, situationalSuggestId=$situationalSuggestId)"

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<WebServiceInfo> = object : Parcel2.ItemCreator<WebServiceInfo> {
            override fun create(s: Parcel2) =
                    WebServiceInfo(s)

            override fun newArray(size: Int) =
                    arrayOfNulls<WebServiceInfo>(size)
        }

        fun fromJson(json: JSONObject) = WebServiceInfo(
                json.optString("mask_id").takeIf { it.isNotEmpty() },
                json.optIntOrNull("user_id_birthday"),
                json.optBoolean("open_text_editor"),
                json.optIntOrNull("situational_suggest_id")
        )
    }
}
