/*
 * Builds the rows of the identity card list from a request and gives the heading and add text of
 * an entry type. buildItems first stores the card on the IdentityContext and then asks it for each
 * requested type's pick, so the rows always match the card passed in.
 */
package identity

import android.content.Context
import app.identity.model.AccountSettings
import identitycontext.IdentityContext
import items.ActionWrapper
import items.AddIdentityItem
import items.IdentityItem
import items.MessageItem
import res.R

/**
 * The rows of the identity card list and the names of the entry types.
 */
object IdentityHelper {

    /** The heading, then per requested type its picked entry or an add row. */
    fun buildItems(identityCards: AccountSettings, identityContext: IdentityContext): List<IdentityItem> {
        // This must run before the mapping below, because selectedCard reads its entries from this
        // card; the passed context is changed as a side effect.
        identityContext.identityCard = identityCards
        // For types ["phone", "email"] with only a phone picked, the rows are the heading, an
        // ActionWrapper for the phone and an AddIdentityItem for "email".
        return listOf(MessageItem(identityContext.title)) + identityContext.requestedTypes.map { type ->
            identityContext.selectedCard(type)?.let { ActionWrapper(it) } ?: AddIdentityItem(type)
        }
    }

    /**
     * Any type other than "phone" or "email", unknown ones included, gets the address string;
     * getAddText below does the same.
     */
    fun getTitle(context: Context, type: String): String = context.getString(
        when (type) {
            "phone" -> R.string.vk_identity_phone
            "email" -> R.string.vk_identity_email
            else -> R.string.vk_identity_address
        }
    )

    fun getAddText(context: Context, type: String): String = context.getString(
        when (type) {
            "phone" -> R.string.vk_identity_add_phone
            "email" -> R.string.vk_identity_add_email
            else -> R.string.vk_identity_add_address
        }
    )
}
