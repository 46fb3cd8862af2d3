/*
 * Adapter for ScopeItem rows in which each row is a checkbox. bind leaves the row unchanged, and
 * bindSelected shows the item's description with its first letter upper-cased and ticks the box
 * when the row is selected.
 */
package superapp.scopes

import adapters.ItemAdapter
import adapters.ItemHolder
import android.view.View
import android.widget.CheckBox
import app.webapp.ScopeItem
import res.ViewIds

class ScopeAdapter : ItemAdapter<ScopeItem>() {
    override fun createHolder(itemView: View): ItemHolder {
        return ItemHolder().apply {
            setView(itemView)
        }
    }

    override fun bind(referrer: ItemHolder, item: ScopeItem, position: Int) {}

    override fun bindSelected(
        referrer: ItemHolder,
        item: ScopeItem,
        position: Int,
        isSelected: Boolean
    ) {
        super.bindSelected(referrer, item, position, isSelected)
        with(referrer.findView(ViewIds.scopeCheckBox) as CheckBox) {
            text = item.description.capitalize()
            isChecked = isSelected
        }
    }
}
