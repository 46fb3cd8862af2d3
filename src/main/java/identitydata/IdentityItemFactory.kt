/*
 * Builds the per-type entry list from the request's current card and that type's limit.
 */
package identitydata

import android.content.Context
import identity.IdentityHelper
import identitycontext.IdentityContext
import items.AddItem
import items.CardItem
import items.ListItem

/**
 * The rows of the list of one type's entries: the saved entries, then the add button while the
 * card holds fewer than its limit.
 */
object IdentityItemFactory {

    fun create(identityContext: IdentityContext, type: String): List<ListItem> {
        val cards = identityContext.cards(type)
        val items = cards.map<_, ListItem> { CardItem(it) }
        // The add row is shown only below the limit. With a limit of 3, two entries give two
        // CardItems plus AddItem, and three entries give no add row. With no limit, the add row is
        // always there.
        return if (cards.size < identityContext.limit(type)) items + AddItem else items
    }

    /**
     * The list heading reuses the type's add text.
     */
    fun getTitle(context: Context, type: String): String = IdentityHelper.getAddText(context, type)
}
