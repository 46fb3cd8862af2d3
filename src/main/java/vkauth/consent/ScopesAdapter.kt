/*
 * Lists scopes as rows, each with an optional icon, a title and an optional description. setScopes
 * swaps in a complete list and redraws every row. When binding, each row hides its icon or
 * description view if the scope has none and shows it again otherwise, so a recycled row never
 * keeps the visibility left by an earlier scope.
 */
package vkauth.consent

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import resources.ResIds
import resources.ResLayouts
import app.ext.hide
import app.ext.show

internal class ScopesAdapter : RecyclerView.Adapter<ScopesAdapter.ScopeViewHolder>() {

    /**
     * This list is filled only through setScopes, which clears it first and copies in the elements
     * of the list passed to it.
     */
    private var scopes: MutableList<ScopeUi> = mutableListOf()

    fun setScopes(scopes: List<ScopeUi>) {
        this.scopes.clear()
        this.scopes.addAll(scopes)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = scopes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScopeViewHolder {
        return ScopeViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ScopeViewHolder, position: Int) {
        holder.bind(scopes[position])
    }

    internal class ScopeViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(ResLayouts.vk_scope_item, parent, false)
    ) {

        private val iconView: ImageView = itemView.findViewById(ResIds.vk_scope_item_icon)
        private val titleView: TextView = itemView.findViewById(ResIds.vk_scope_item_title)
        private val descriptionView: TextView = itemView.findViewById(ResIds.vk_scope_item_description)

        fun bind(scope: ScopeUi) {
            scope.icon.let {
                // A null icon hides the image view. Otherwise the view is shown again before the
                // resource is set, because a recycled row may have had it hidden.
                when (scope.icon) {
                    null -> iconView.hide()
                    else -> {
                        iconView.show()
                        iconView.setImageResource(requireNotNull(it))
                    }
                }
            }
            titleView.text = scope.title
            // The elvis branch runs only for a null description. For a non-null description the
            // let block returns Unit, not null, so the view is not hidden.
            scope.description?.let {
                descriptionView.show()
                descriptionView.text = it
            } ?: descriptionView.hide()
        }
    }

}
