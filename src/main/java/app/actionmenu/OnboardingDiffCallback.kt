/*
 * Tells DiffUtil how two lists of onboarding rows relate. Rows count as the same row when their
 * itemId matches. Their contents count as unchanged when the data classes are equal.
 */
package app.actionmenu

import androidx.recyclerview.widget.DiffUtil

class OnboardingDiffCallback(
    private val oldList: List<OnboardingItem>,
    private val newList: List<OnboardingItem>,
) : DiffUtil.Callback() {

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A pair of positions one past the end of both lists is treated as one unchanged row,
        // matching the adapter's footer.
        if (oldItemPosition == oldList.size && newItemPosition == newList.size) {
            return true
        }
        return oldList[oldItemPosition].itemId == newList[newItemPosition].itemId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition == oldList.size && newItemPosition == newList.size) {
            return true
        }
        // Data class equality compares every field, so a row whose only change is showHint turning
        // true still counts as changed.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

}
