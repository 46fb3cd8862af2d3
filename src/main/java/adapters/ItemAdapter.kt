/*
 * Each row is inflated from itemLayoutRes and paired with the subclass's ItemHolder inside a
 * RowHolder. On binding, the item and whether its position is in selectedPositions go to
 * bindSelected, which by default just calls bind.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items of one layout, some of them selected; subclasses make the holder of a row and
 * bind an item to it.
 */
abstract class ItemAdapter<T> : RecyclerView.Adapter<ItemAdapter.RowHolder>() {

    class RowHolder(itemView: View, val holder: ItemHolder) : RecyclerView.ViewHolder(itemView)

    /** The layout of a row. */
    var itemLayoutRes: Int = 0

    /**
     * Every new list redraws all rows through notifyDataSetChanged.
     */
    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Assigning a new set does not notify the adapter, so rows show the new selection only when
     * they are next bound.
     */
    var selectedPositions: Set<Int> = emptySet()

    abstract fun createHolder(itemView: View): ItemHolder

    abstract fun bind(referrer: ItemHolder, item: T, position: Int)

    open fun bindSelected(referrer: ItemHolder, item: T, position: Int, isSelected: Boolean) {
        bind(referrer, item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        // itemLayoutRes must be set before the first row is created.
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        return RowHolder(view, createHolder(view))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        bindSelected(holder.holder, items[position], position, position in selectedPositions)
    }

    override fun getItemCount(): Int = items.size
}
