/*
 * Keeps the selection inside the adapter. Taps go through onUserClicked, which edits the set,
 * rebinds every row and hands a copy to the listener. Rows are letter headers or users, told apart
 * by item class.
 */
package app.ui.userlist

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.vk.dto.common.id.UserId
import com.vk.lists.AbstractPaginatedAdapter
import com.vk.lists.ArrayDataSource
import res.R

/**
 * Rows of the friends picker: letter headers and friends. A tap on a friend selects it; in multi
 * mode it toggles, and every change hands the whole selection to [onSelectionChanged].
 */
class FriendsAdapter(
    items: ArrayDataSource<ListItem>,
    private val onSelectionChanged: (Set<UserId>) -> Unit
) : AbstractPaginatedAdapter<ListItem, ItemHolder<ListItem>>(items) {

    /**
     * Insertion-ordered, so the selection keeps tap order.
     */
    private val selectedIds = LinkedHashSet<UserId>()
    private var isMultiSelect = false

    /**
     * Only changes the mode; rows and any existing multi-selection stay as they are until the next
     * tap or rebind.
     */
    fun setMultiSelect(multiSelect: Boolean) {
        isMultiSelect = multiSelect
    }

    /**
     * Returns the live set, not a copy, so it changes with later taps.
     */
    fun getSelectedIds(): Set<UserId> = selectedIds

    override fun getItemViewType(position: Int): Int = if (get(position) is LetterHeaderItem) TYPE_LETTER else TYPE_USER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder<ListItem> =
        if (viewType == TYPE_LETTER) LetterHolder(parent) else UserHolder(parent)

    override fun onBindViewHolder(holder: ItemHolder<ListItem>, position: Int) {
        holder.bind(get(position))
    }

    private fun onUserClicked(id: UserId) {
        // A tap on a selected friend always deselects it, in single mode too, leaving nothing
        // selected. Otherwise single mode clears first: {A} plus a tap on B gives {B}, while multi
        // mode gives {A, B}.
        if (!selectedIds.remove(id)) {
            if (!isMultiSelect) selectedIds.clear()
            selectedIds.add(id)
        }
        // Every row is rebound so all checkboxes match the new set.
        notifyDataSetChanged()
        // The listener gets a snapshot that later taps do not change.
        onSelectionChanged(selectedIds.toSet())
    }

    private class LetterHolder(parent: ViewGroup) :
        ItemHolder<ListItem>(inflateView(parent, R.layout.friends_picker_letter_item)) {
        override fun bind(item: ListItem) {
            (itemView as TextView).text = (item as LetterHeaderItem).letter.toString()
        }
    }

    private inner class UserHolder(parent: ViewGroup) :
        ItemHolder<ListItem>(inflateView(parent, R.layout.friends_picker_user_item)) {
        private val name: TextView = itemView.findViewById(R.id.name)
        private val check: CheckBox = itemView.findViewById(R.id.friend_check)

        override fun bind(item: ListItem) {
            // Any item that is not a LetterHeaderItem must be a UserItem, or this cast throws.
            val user = (item as UserItem).user
            name.text = user.fullName
            check.visibility = if (isMultiSelect) View.VISIBLE else View.GONE
            check.isChecked = user.id in selectedIds
            // The listener is set on each bind, so a recycled row always taps the user it now
            // shows.
            itemView.setOnClickListener { onUserClicked(user.id) }
        }
    }

    private companion object {
        const val TYPE_USER = 0
        const val TYPE_LETTER = 1
    }
}
