/*
 * Base RecyclerView holder for user list rows. Because it is contravariant in T, a holder for a
 * supertype can bind any subtype.
 */
package app.ui.userlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ItemHolder<in T : ListItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)

    protected companion object {
        @JvmStatic
        protected fun inflateView(parent: ViewGroup, layoutRes: Int): View {
            // attachToRoot is false, so RecyclerView attaches the view itself while parent still
            // supplies its layout params.
            return LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        }
    }
}
