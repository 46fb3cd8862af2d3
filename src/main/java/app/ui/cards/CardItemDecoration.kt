/*
 * Sets each card's outer spacing in a RecyclerView from per-position bit flags, so adjacent cards
 * form one block padded only at its outer edges.
 */
package app.ui.cards

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.lists.BlockTypeProvider

/**
 * Spaces the cards of a list by the block types of [blockTypes] (see SimpleCardItemTypes: 4 marks
 * a card at a position, 2 a card right above it): each card gets the side padding, the first card
 * of a run the top padding and the last one the bottom padding. [isOneColumn] tells a one-column
 * list (small screens) from a wide one.
 */
class CardItemDecoration(
    private val recyclerView: RecyclerView,
    private val blockTypes: BlockTypeProvider,
    isOneColumn: Boolean
) : RecyclerView.ItemDecoration() {

    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        // The list keeps offsets it has computed, so they are invalidated here for the new padding
        // to take effect.
        recyclerView.invalidateItemDecorations()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val type = blockTypes.getBlockType(position)
        if ((type and CARD_HERE) == 0) return
        outRect.left = left
        outRect.right = right
        if ((type and CARD_ABOVE) == 0) outRect.top = top
        // Example with types 0,4,6,6,0: position 1 gets top but no bottom, position 2 gets
        // neither, and position 3 gets bottom only.
        if ((blockTypes.getBlockType(position + 1) and CARD_HERE) == 0) outRect.bottom = bottom
    }

    private companion object {
        const val CARD_ABOVE = 2
        const val CARD_HERE = 4
    }
}
