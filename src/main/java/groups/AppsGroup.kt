/*
 * A community record that moves between components through Parcel2 and is built from JSON by
 * parse. writeToParcel and the CREATOR's create handle the same six fields in the same order, so a
 * change to one must be mirrored in the other.
 */
package groups

import serialize.Parcel2
import org.json.JSONObject

/**
 * A community as the server describes it: id, name, screen name, whether it is closed (0 open,
 * 1 closed, 2 private), its type and whether the user is a member.
 */
class AppsGroup(
    val id: Long,
    val name: String,
    val screenName: String,
    val isClosed: Int,
    val type: String,
    val isMember: Boolean
) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        s.writeLong(id)
        s.writeString(name)
        s.writeString(screenName)
        s.writeInt(isClosed)
        s.writeString(type)
        s.writeBoolean(isMember)
    }

    /**
     * Equality compares every field, while hashCode uses only the id; equal objects still share a
     * hash.
     */
    override fun equals(other: Any?): Boolean =
        other is AppsGroup && id == other.id && name == other.name && screenName == other.screenName &&
            isClosed == other.isClosed && type == other.type && isMember == other.isMember

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String =
        "AppsGroup(id=$id, name=$name, screenName=$screenName, isClosed=$isClosed, type=$type, isMember=$isMember)"

    /**
     * parse takes is_closed as a boolean or a number: true gives 1, false gives 0, 2 stays 2, and
     * a missing key gives 0. is_member is true only for 1.
     */
    companion object CREATOR : Parcel2.ItemCreator<AppsGroup> {
        /**
         * Reads in write order; the three strings were written from non-null properties.
         */
        override fun create(s: Parcel2): AppsGroup =
            AppsGroup(s.readLong(), s.readString()!!, s.readString()!!, s.readInt(), s.readString()!!, s.readBoolean())

        override fun newArray(size: Int): Array<AppsGroup?> = arrayOfNulls(size)

        /** "is_closed" may come as a number or a boolean. */
        fun parse(json: JSONObject): AppsGroup = AppsGroup(
            id = json.getLong("id"),
            name = json.optString("name"),
            screenName = json.optString("screen_name"),
            isClosed = json.opt("is_closed").let { if (it is Boolean) (if (it) 1 else 0) else json.optInt("is_closed") },
            type = json.optString("type"),
            isMember = json.optInt("is_member") == 1
        )
    }
}
