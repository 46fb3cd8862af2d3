/*
 * Shows a list of titled icons in a RecyclerView; the whole list is replaced through setItems.
 */
package migration

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.ui.migration.VkMigrationItemView

/**
 * List of the sub-apps an account migration covers, one [VkMigrationItemView] per item.
 */
class MigrationItemsAdapter : RecyclerView.Adapter<MigrationItemsAdapter.Holder>() {

    class Item(val title: String, @DrawableRes val icon: Int)

    class Holder(val view: VkMigrationItemView) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<Item>()

    /**
     * The entries are copied into the adapter's own list, so later changes to the passed list do
     * not show until the next setItems; every row is then redrawn.
     */
    fun setItems(items: List<Item>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(VkMigrationItemView(parent.context).apply {
            // Views are made in code rather than inflated, so layout params are set here: full
            // width and content height.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })

    /**
     * Each bind sets both icon and text, so a reused view never keeps the previous row's content.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.view.setDrawable(item.icon)
        holder.view.setText(item.title)
    }

    override fun getItemCount(): Int = items.size
}
