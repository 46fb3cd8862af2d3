/*
 * Attaches a card item decoration and side padding to a RecyclerPaginatedView, choosing values by
 * whether DimensionUtils reports a large screen. attachDecoration builds the decoration from a
 * factory or from the adapter, sets its padding, parks it in a view tag and applies it only once
 * the RecyclerView is not computing layout, then calls applyPadding. On large screens applyPadding
 * widens the side padding as the window grows.
 */
package app.browser

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.ext.doWhenNotComputingLayout
import app.ui.cards.CardItemDecoration
import com.vk.lists.RecyclerPaginatedView
import device.DimensionUtils
import device.DimensionUtils.dp

fun RecyclerPaginatedView.attachDecoration(decorationFactory: DecorationFactory? = null): CardItemDecoration {
    val isLarge = DimensionUtils.isLargeScreen(recyclerView.context)

    val decoration = if (decorationFactory == null) {
        // With no factory, the adapter must provide block types. For a paginated adapter its inner
        // adapter is used instead, and a failed cast throws.
        val adapter: com.vk.lists.BlockTypeProvider = {
            var adapter = recyclerView.adapter

            if (adapter is com.vk.lists.PaginatedRecycleAdapter<*>) {
                adapter = adapter.adapter
            }

            @Suppress("UNCHECKED_CAST")
            adapter as com.vk.lists.BlockTypeProvider
        }()

        // The third argument is true only when the screen is not large.
        CardItemDecoration(recyclerView, adapter, !isLarge)
    } else {
        decorationFactory.createDecoration(recyclerView, !isLarge)
    }
    // The third value is dp(8f) on large screens and 0 otherwise; the first two always go through
    // dp.
    decoration.setPadding(
        dp(2f),
        dp(3f),
        if (isLarge) {
            dp(8f)
        } else {
            0
        },
        0
    )
    // If attachDecoration runs again before the deferred block, the tag holds only the newest
    // decoration, so only that one is set; clearing it afterwards makes the block a no-op for that
    // value.
    setTag(R.id.decoration_tag, decoration)

    recyclerView.doWhenNotComputingLayout {
        (getTag(R.id.decoration_tag) as RecyclerView.ItemDecoration?)?.let { decorationTag ->
            setItemDecoration(decorationTag)
            setTag(R.id.decoration_tag, null)
        }
    }
    applyPadding(recyclerView.context)

    return decoration
}

fun RecyclerPaginatedView.applyPadding(context: Context) {
    val padding: Int
    if (DimensionUtils.isLargeScreen(context)) {
        val windowWidth = context.resources.configuration.screenWidthDp
        // For screenWidthDp 1200, (1200 - 924) / 2 = 138 goes to dp; for 900 the result -12 is
        // raised to the floor of 16.
        padding = dp(maxOf(16, (windowWidth - 924) / 2).toFloat())
    } else {
        padding = 0
    }

    recyclerView.setScrollBarStyle(RecyclerView.SCROLLBARS_OUTSIDE_OVERLAY)
    // With clipToPadding off, items scroll through the side padding instead of being cut at it.
    recyclerView.clipToPadding = false

    recyclerView.setPadding(padding, 0, padding, 0)
}
