/*
 * Shows consent apps as a list of clickable titles and highlights the selected one with a
 * background drawable. Callers replace the whole list through setItems, which redraws every row.
 * Each view holder remembers the last item bound to it, so a tap on a title reports that item to
 * the click callback given to the adapter.
 */
package vkauth.consent

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.ResDrawables
import resources.ResIds
import resources.ResLayouts

internal class ConsentAppsAdapter(private val onItemClick: (ConsentAppUI) -> Unit) :
    RecyclerView.Adapter<ConsentAppsAdapter.ConsentAppViewHolder>() {

    /**
     * The adapter owns this list: setItems clears it and copies the given elements in, rather than
     * keeping the caller's list.
     */
    private var items: MutableList<ConsentAppUI> = mutableListOf()

    fun setItems(scopes: List<ConsentAppUI>) {
        this.items.clear()
        this.items.addAll(scopes)
        // This is a full refresh with no per-item diff, so every visible row is bound again.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsentAppViewHolder {
        return ConsentAppViewHolder(parent, onItemClick)
    }

    override fun onBindViewHolder(holder: ConsentAppViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class ConsentAppViewHolder(
        parent: ViewGroup,
        private val onItemClickListener: (ConsentAppUI) -> Unit
    ) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(ResLayouts.vk_consent_app_item, parent, false)
        ) {
        private val titleView: TextView = itemView.findViewById(ResIds.vk_consent_app_item_title)
        /**
         * This stays null until the first bind, so a tap before then calls nothing.
         */
        private var item: ConsentAppUI? = null

        init {
            titleView.setOnClickListener {
                item?.let { onItemClickListener(it) }
            }
        }

        fun bind(consentAppUi: ConsentAppUI) {
            this.item = consentAppUi
            titleView.text = consentAppUi.consentApp.title
            if (consentAppUi.isSelected) {
                titleView.setBackgroundResource(ResDrawables.vk_consent_app_selected_background)
            } else {
                // The background is cleared for unselected items because a recycled holder may
                // still carry the highlight from a selected item.
                titleView.background = null
            }
        }
    }

}
