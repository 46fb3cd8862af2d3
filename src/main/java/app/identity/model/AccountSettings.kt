/*
 * Holds the parsed identity card as four lists. They are built either from the server JSON or from
 * a Parcel2, and written back in the same order. The companion is the Parcel2 creator and also
 * holds the items helper that the JSON constructor uses.
 */
package app.identity.model

import serialize.Parcel2
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's identity card (identity.getCard): phones, emails and addresses, and how many of
 * each type it may hold.
 */
class AccountSettings(
    val phones: List<WebIdentityPhone>,
    val emails: List<Email>,
    val addresses: List<Address>,
    val limits: List<WebIdentityDocumentType>
) : Parcel2.BaseItem() {

    /** A missing array gives an empty list. */
    constructor(json: JSONObject) : this(
        phones = json.optJSONArray("phones").items { WebIdentityPhone(it) },
        emails = json.optJSONArray("emails").items { Email(it) },
        addresses = json.optJSONArray("addresses").items { Address(it) },
        limits = json.optJSONArray("limits").items { WebIdentityDocumentType(it) }
    )

    /**
     * Reads the lists in the order writeToParcel writes them: phones, emails, addresses, limits. A
     * null list throws through !!.
     */
    constructor(parcelable: Parcel2) : this(
        phones = parcelable.readItemList<WebIdentityPhone>(WebIdentityPhone::class.java.classLoader)!!,
        emails = parcelable.readItemList<Email>(Email::class.java.classLoader)!!,
        addresses = parcelable.readItemList<Address>(Address::class.java.classLoader)!!,
        limits = parcelable.readItemList<WebIdentityDocumentType>(WebIdentityDocumentType::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel2) {
        dest.writeItemList(phones)
        dest.writeItemList(emails)
        dest.writeItemList(addresses)
        dest.writeItemList(limits)
    }

    companion object CREATOR : Parcel2.ItemCreator<AccountSettings> {

        /**
         * Builds one element per index of the array; an element that is not a JSON object makes
         * getJSONObject throw.
         */
        private fun <T> JSONArray?.items(parse: (JSONObject) -> T): List<T> =
            if (this == null) emptyList() else List(length()) { parse(getJSONObject(it)) }

        override fun createFromParcel(parcel: Parcel2) = AccountSettings(parcel)

        override fun newArray(size: Int) = arrayOfNulls<AccountSettings>(size)
    }
}
