/*
 * Shows a list of onboarding rows followed by one footer row in a RecyclerView. submitList diffs
 * the current rows against the new ones with OnboardingDiffCallback, swaps the list and sends the
 * changes on. getItemViewType turns each row's type into a view type, and onCreateViewHolder
 * builds the matching holder for it. The footer has no item, so it gets its own view type 10 and
 * is never bound.
 */
package app.actionmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class OnboardingAdapter internal constructor(
    private val listener: ActionMenuListener,
    private val onboarding: ActionAnchorListener,
    private val horizontalActionsOnboarding: HorizontalActionsOnboarding,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = emptyList<OnboardingItem>()

    public fun submitList(value: List<OnboardingItem>) {
        // The diff must be computed before items is replaced, because the callback reads the old
        // list.
        val result = DiffUtil.calculateDiff(OnboardingDiffCallback(items, value))
        items = value
        // This runs after the assignment, so getItemCount already reports the new size when
        // RecyclerView applies the updates.
        result.dispatchUpdatesTo(this)
    }

    // One extra trailing row for the progress footer
    override fun getItemCount(): Int =
        items.size + 1

    override fun getItemViewType(position: Int): Int {
        // The only position past the rows is the footer: with 3 items, position 3 returns 10,
        // which no row type (0 to 3) uses.
        if (position >= items.size) {
            return 10
        }
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            10 -> ProgressViewHolder(LayoutInflater.from(parent.context), parent)
            0 -> ExpandableHeaderHolder(listener, LayoutInflater.from(parent.context), parent)
            1 -> RecommendationsHolder(listener, LayoutInflater.from(parent.context), parent)
            2 -> HorizontalActionsViewHolder(
                listener,
                LayoutInflater.from(parent.context), parent, horizontalActionsOnboarding
            )
            3 -> ActionItemHolder(listener, onboarding, LayoutInflater.from(parent.context), parent)
            else -> throw IllegalStateException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer shows fixed content, so it has nothing to bind.
        if (position >= items.size) {
            return
        }
        val item = items[position]
        // The safe casts make a row paired with a holder of another kind skip binding instead of
        // throwing.
        when (item) {
            is OnboardingItem.Header -> (holder as? ExpandableHeaderHolder)?.bind(item)
            is OnboardingItem.Recommendations -> (holder as? RecommendationsHolder)?.bind(item)
            is OnboardingItem.HorizontalActions -> (holder as? HorizontalActionsViewHolder)?.bind(item)
            is OnboardingItem.OtherActions -> (holder as? ActionItemHolder)?.bind(item)
        }
    }

    private companion object

}
