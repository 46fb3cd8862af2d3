/*
 * Lists an identity context's rows in a RecyclerView: a message row, rows for existing identity
 * cards, and rows for adding an identity of a given type. IdentityHelper.buildItems fixes the row
 * list once at construction. getItemViewType reads each row's viewType, onCreateViewHolder picks
 * the holder for that type, and onBindViewHolder casts the row to the item class that holder
 * expects. Taps on card and add rows report the context and a type string to clickIdentity.
 */
package app.identity.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ext.setClickListener
import identitycontext.IdentityContext
import identity.IdentityHelper
import items.ActionWrapper
import items.AddIdentityItem
import items.IdentityItem
import items.MessageItem
import app.identity.model.IdentityCard
import res.ColorIds
import res.DrawableIds
import res.StringIds
import res.ViewIds
import util.ContextResourceUtils
import views.IdentityView

internal class IdentityAdapter(
    private val identityContext: IdentityContext,
    private val clickIdentity: (identityContext: IdentityContext, type: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Declared as val and never reassigned here, so the row count and order stay the same for the
     * adapter's life.
     */
    private val items = IdentityHelper.buildItems(
        identityCards = identityContext.identityCard,
        identityContext = identityContext
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Each holder expects one item class, so a row whose viewType does not match its item
        // class makes the cast throw ClassCastException.
        when (holder) {
            is MessageHolder -> (holder.itemView as IdentityView).apply {
                item as MessageItem
                setTitle(item.text)
                // The title always comes from the item, while the message text depends on whether
                // the context is empty.
                setMessage(if (identityContext.isEmpty) StringIds.emptyIdentityMessage else StringIds.identityMessage)
            }

            is AddIdentityHolder -> holder.bind((item as AddIdentityItem).type)
            is IdentityCardHolder -> holder.bind((item as ActionWrapper).identityCard)
        }
    }

    /**
     * Branches are tried in order, so type 3 reaches the message row before the constants below
     * are checked; any other type throws IllegalStateException through error.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {
        // View type of the message row
        3 -> MessageHolder(
            IdentityView(parent.context).apply {
                // This row is built in code rather than inflated, so it needs explicit params:
                // full width, and height that fits its content.
                layoutParams = RecyclerView.LayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT
                )
            }
        )

        // The view type also serves as the layout resource passed to inflate. attachToRoot is
        // false because RecyclerView attaches rows itself.
        IdentityItem.CARD_VIEW_TYPE -> IdentityCardHolder(
            LayoutInflater.from(parent.context).inflate(
                viewType,
                parent,
                false
            )
        )

        IdentityItem.ADD_VIEW_TYPE -> AddIdentityHolder(
            LayoutInflater.from(parent.context).inflate(
                viewType,
                parent,
                false
            )
        )

        else -> error("unsupported this viewType")
    }

    override fun getItemCount(): Int = items.size

    /**
     * Ties each position to its item's viewType, which onCreateViewHolder maps to a holder.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType

    private inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class IdentityCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(ViewIds.title)
        private val selectedView: TextView = itemView.findViewById(ViewIds.selected)

        init {
            // The third argument is the right-hand drawable, so the tinted icon follows the text.
            // It is set once per holder because it does not depend on the row.
            selectedView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextResourceUtils.getTintedDrawable(
                    context = selectedView.context,
                    drawableResId = DrawableIds.selectedIcon,
                    colorResId = ColorIds.selectedIconTint
                ),
                null
            )

            // Reads the row at the holder's current position at tap time and sends that card's
            // type.
            itemView.setClickListener {
                clickIdentity(
                    identityContext,
                    (items[adapterPosition] as ActionWrapper).identityCard.getType()
                )
            }
        }

        fun bind(identityCard: IdentityCard) {
            // The title comes from the card's type, and the second text comes from its display
            // number.
            titleView.text = IdentityHelper.getTitle(titleView.context, identityCard.getType())
            selectedView.text = identityCard.getDisplayNumber()
        }
    }

    inner class AddIdentityHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(ViewIds.title)
        private val addView: TextView = itemView.findViewById(ViewIds.add)

        init {
            // The first argument is the left-hand drawable, so the add icon sits before the text.
            // It is set once per holder.
            addView.setCompoundDrawablesWithIntrinsicBounds(
                ContextResourceUtils.getTintedDrawable(
                    context = titleView.context,
                    drawableResId = DrawableIds.addIcon,
                    colorResId = ColorIds.addIconTint
                ),
                null, null, null
            )

            // Sends the add row's own type string, so the callback learns which kind of identity
            // to add.
            itemView.setClickListener {
                clickIdentity(
                    identityContext,
                    (items[adapterPosition] as AddIdentityItem).type
                )
            }
        }

        /**
         * Both texts come from the same type string.
         */
        fun bind(type: String) {
            titleView.text = IdentityHelper.getTitle(titleView.context, type)
            addView.text = IdentityHelper.getAddText(addView.context, type)
        }
    }
}
