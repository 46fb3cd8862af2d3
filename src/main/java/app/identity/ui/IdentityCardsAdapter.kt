/*
 * Shows the cards of one identity type in a RecyclerView and reports the user's choice through the
 * selectCard callback. IdentityItemFactory builds the item list once, from the context and type,
 * when the adapter is constructed. Each item's viewType also serves as the layout resource that
 * onCreateViewHolder inflates. The add-button row calls the callback with a null id, and a card
 * row passes that card's id. The card whose id equals selectedId shows a check icon.
 */
package app.identity.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import identitycontext.IdentityContext
import identitydata.IdentityItemFactory
import items.CardItem
import items.ListItem
import res.ColorIds
import res.DrawableIds
import res.ViewIds
import ext.setClickListener
import widget.RippleDrawables

class IdentityCardsAdapter(
    private val identityContext: IdentityContext,
    private val type: String,
    private val selectedId: Int,
    private val selectCard: (String, Int?, IdentityContext) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = IdentityItemFactory.create(identityContext, type)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ListItem.addViewType -> {
                // The viewType is passed to inflate as a layout id, so item view types must be
                // layout resource ids.
                val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                AddButtonHolder(itemView)
            }
            ListItem.cardViewType -> {
                val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                CardViewHolder(itemView)
            }
            else -> {
                // Any view type other than the add and card types throws an IllegalStateException
                // here.
                error("unsupported this viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding dispatches on the holder class. onCreateViewHolder only ever creates these two
        // kinds of holder.
        if (holder is AddButtonHolder) {
            holder.bind()
        } else if (holder is CardViewHolder) {
            holder.bind(items[position] as CardItem)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    private fun isSelected(id: Int) = selectedId == id

    inner class AddButtonHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setClickListener {
                selectCard(type, null, identityContext)
            }
        }

        fun bind() {
            (itemView as TextView).run {
                text = IdentityItemFactory.getTitle(context, type)
            }
        }
    }

    inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(ViewIds.TITLE)
        private val subtitleView: TextView = view.findViewById(ViewIds.SUBTITLE)
        private val actionView: ImageView = view.findViewById(ViewIds.ICON)

        init {
            actionView.setImageDrawable(RippleDrawables.createTintedIcon(itemView.context, DrawableIds.SELECTED_CHECK, ColorIds.DEFAULT))
            view.setClickListener {
                // adapterPosition is read when the click happens, not captured at bind time, so
                // the click uses the item that is under the row at that moment.
                val card = items[adapterPosition] as CardItem
                selectCard(type, card.card.getId(), identityContext)
            }
        }

        fun bind(item: CardItem) {
            titleView.text = item.card.getLabelName()
            subtitleView.text = item.card.getDisplayNumber()
            // GONE hides the check icon without keeping its space in the layout.
            actionView.visibility = if (isSelected(item.card.getId())) View.VISIBLE else View.GONE
        }
    }
}
