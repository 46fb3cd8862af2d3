/*
 * Defines the row kinds of the per-type entry list built by IdentityItemFactory.
 */
package items

import app.identity.model.IdentityCard
import res.R

/**
 * A row of the list of one type's entries; [viewType] is the row's layout.
 */
abstract class ListItem(val viewType: Int) {
    companion object {
        val addViewType = R.layout.vk_identity_cards_add_item
        val cardViewType = R.layout.vk_identity_cards_card_item
    }
}

/**
 * A saved entry of the type, shown with the card layout.
 */
class CardItem(val card: IdentityCard) : ListItem(cardViewType)

/** The button that adds an entry. */
object AddItem : ListItem(addViewType)
