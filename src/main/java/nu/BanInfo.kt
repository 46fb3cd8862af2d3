/*
 * Carries four optional strings from the server's JSON into an object that can also be written to
 * a Parcel2 and read back from it.
 */
package nu

import org.json.JSONObject
import serialize.Parcel2
import serialize.Parcel2.BaseItem
import serialize.Parcel2.ItemCreator

/**
 * Why an account is blocked, as the server's ban data gives it: the member's name, the message, and the
 * token and secret that let the ban page be opened for this account.
 */
class BanInfo(
    val memberName: String?,
    val message: String?,
    val accessToken: String?,
    val secret: String?
) : BaseItem() {

    /**
     * The write order is the read order in createFrom, so adding or moving a field means changing
     * both, or the strings land in the wrong properties.
     */
    override fun writeToParcel(dest: Parcel2) {
        dest.writeString(memberName)
        dest.writeString(message)
        dest.writeString(accessToken)
        dest.writeString(secret)
    }

    /**
     * fromJson turns an empty string as well as an absent key into null, because optString gives
     * "" for both.
     */
    companion object {
        @JvmField
        val CREATOR: ItemCreator<BanInfo> = object : ItemCreator<BanInfo> {
            override fun createFrom(s: Parcel2) = BanInfo(s.readString(), s.readString(), s.readString(), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<BanInfo>(size)
        }

        /** Missing fields are null. */
        fun fromJson(json: JSONObject) = BanInfo(
            json.optString("member_name").ifEmpty { null },
            json.optString("message").ifEmpty { null },
            json.optString("access_token").ifEmpty { null },
            json.optString("secret").ifEmpty { null }
        )
    }
}
