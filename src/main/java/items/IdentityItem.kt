/*
 * Defines the row kinds that IdentityHelper.buildItems produces; each row carries the data its
 * view needs, plus its viewType.
 */
package items

import app.identity.model.IdentityCard
import res.R

/**
 * A row of the identity card list; [viewType] is the row's layout (or 3, the message row).
 */
abstract class IdentityItem(val viewType: Int) {
    /**
     * Layout ids serve as view types, so each row kind that uses them maps to exactly one layout.
     */
    companion object {
        val CARD_VIEW_TYPE = R.layout.vk_identity_card_item
        val ADD_VIEW_TYPE = R.layout.vk_identity_add_item
    }
}

/** The heading row: who asks, and what. */
class MessageItem(val text: String) : IdentityItem(3)

/** The entry picked for its type. */
class ActionWrapper(val identityCard: IdentityCard) : IdentityItem(CARD_VIEW_TYPE)

/** A type with nothing picked yet. */
class AddIdentityItem(val type: String) : IdentityItem(ADD_VIEW_TYPE)
