/*
 * Models a named label in which a positive id marks it as assigned. Labels come from JSON, where a
 * missing id becomes 0, or from a Parcel2. Equality and hashing switch between the case-folded
 * name and the id depending on that state. toString emits JSON that leaves out the id for
 * unassigned labels.
 */
package app.identity.model

import serialize.Parcel2
import java.util.Locale
import org.json.JSONObject

class WebIdentityLabel(val id: Int, val name: String) : Parcel2.BaseItem() {

    /**
     * optInt turns a missing id into 0, so such a label counts as unassigned.
     */
    constructor(json: JSONObject) : this(id = json.optInt("id", 0), name = json.getString("name"))

    constructor(parcelable: Parcel2) : this(id = parcelable.readInt(), name = parcelable.readString()!!)

    val isUnassigned
        get() = id <= 0

    override fun writeToParcel(dest: Parcel2) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (this === other) return true
        if (javaClass != other.javaClass) return false
        other as WebIdentityLabel
        // two unassigned labels (id <= 0) match by name, ignoring case;
        // two assigned labels match by id
        if (isUnassigned && other.isUnassigned) {
            if (name.lowercase(Locale.ROOT) == other.name.lowercase(Locale.ROOT)) return true
        }
        // This is reached when the names differ or at least one side is assigned, so an unassigned
        // label never equals an assigned one, even with the same name.
        if (isUnassigned || other.isUnassigned) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        // Unassigned labels hash by their case-folded name and assigned labels by id, matching equals.
        if (isUnassigned) return name.lowercase(Locale.ROOT).hashCode()
        return id
    }

    override fun toString(): String {
        return JSONObject().apply {
            // This uses the same positive-id test as isUnassigned, so an unassigned label
            // serializes as its name only.
            if (id > 0) {
                put("id", id)
            }
            put("name", name)
        }.toString()
    }

    companion object CREATOR : Parcel2.ItemCreator<WebIdentityLabel> {

        override fun createFromParcel(parcel: Parcel2) = WebIdentityLabel(parcel)

        override fun newArray(size: Int) = arrayOfNulls<WebIdentityLabel>(size)
    }
}
