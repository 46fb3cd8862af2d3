/*
 * Holds one personal-data request and the user's picks while the request is shown, and can be
 * parcelled. Each type's entries come from the current identityCard, which callers may replace.
 * Picks are stored per type as entry ids, so a pick outlasts a card swap only if the new card has
 * an entry with the same id. toResult turns the picks into the answer.
 */
package identitycontext

import app.identity.model.AccountSettings
import app.identity.model.IdentityCard
import org.json.JSONObject
import serialize.Parcel2

/**
 * A mini-app's request for the user's personal data: who asks ([title]), the entry types asked
 * for ("phone", "email", "address"), the user's identity card, and the entry picked per type.
 */
class IdentityContext(
    val title: String,
    val requestedTypes: List<String>,
    var identityCard: AccountSettings,
    private val selected: MutableMap<String, Int> = mutableMapOf()
) : Parcel2.BaseItem() {

    /** True when the card holds nothing of the requested types. */
    val isEmpty: Boolean
        get() = requestedTypes.all { cards(it).isEmpty() }

    /**
     * Types other than the three known ones have no entries.
     */
    fun cards(type: String): List<IdentityCard> = when (type) {
        "phone" -> identityCard.phones
        "email" -> identityCard.emails
        "address" -> identityCard.addresses
        else -> emptyList()
    }

    /** How many entries of [type] the card may hold; unlimited when the card names no limit. */
    fun limit(type: String): Int = identityCard.limits.firstOrNull { it.type == type }?.maxCount ?: Int.MAX_VALUE

    /**
     * A later pick of the same type replaces the earlier one; the id is not checked against the
     * card here.
     */
    fun select(type: String, id: Int) {
        selected[type] = id
    }

    /**
     * Null when nothing was picked for the type, or when the picked id is no longer on the card.
     */
    fun selectedCard(type: String): IdentityCard? = cards(type).firstOrNull { it.getId() == selected[type] }

    /**
     * 0 stands for no pick.
     */
    fun selectedId(type: String): Int = selectedCard(type)?.getId() ?: 0

    /** The picked entries, each under its type. */
    fun toResult(): JSONObject = JSONObject().apply {
        // Types without a pick are left out: with a phone picked and no email picked, the object
        // has only a "phone" key.
        requestedTypes.forEach { type -> selectedCard(type)?.let { put(type, it.toJson()) } }
    }

    /**
     * The write order must match the read order in createFromParcel. Picks are written as
     * "type=id" strings, e.g. "phone=12".
     */
    override fun writeToParcel(dest: Parcel2) {
        dest.writeString(title)
        dest.writeStringList(requestedTypes)
        dest.writeParcelable(identityCard)
        dest.writeStringList(selected.map { "${it.key}=${it.value}" })
    }

    companion object CREATOR : Parcel2.ItemCreator<IdentityContext> {
        /**
         * Each pick string is split at its first '=', and the part after it is parsed with toInt.
         */
        override fun createFromParcel(parcel: Parcel2) = IdentityContext(
            parcel.readString()!!,
            parcel.readStringList()!!,
            parcel.readParcelable(AccountSettings::class.java.classLoader)!!,
            parcel.readStringList()!!.associate { it.substringBefore('=') to it.substringAfter('=').toInt() }.toMutableMap()
        )

        override fun newArray(size: Int) = arrayOfNulls<IdentityContext>(size)
    }
}
