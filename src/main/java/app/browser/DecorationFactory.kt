/*
 * Lets callers of attachDecoration supply their own CardItemDecoration instead of the default
 * built from the adapter.
 */
package app.browser

import androidx.recyclerview.widget.RecyclerView
import app.ui.cards.CardItemDecoration

interface DecorationFactory {
    /**
     * attachDecoration passes true for isOneColumn when the screen is not large.
     */
    fun createDecoration(recyclerView: RecyclerView, isOneColumn: Boolean): CardItemDecoration
}
