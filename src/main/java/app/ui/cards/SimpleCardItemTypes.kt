/*
 * Maps list positions to block type codes, based on whether the provider reports a card at a
 * position and at the one just above it.
 */
package app.ui.cards

import com.vk.lists.BlockTypeProvider

class SimpleCardItemTypes(private val cardProvider: SimpleCardProvider) : BlockTypeProvider {
    // 2 marks a card above, 4 a card at this position; both give 6, neither gives 1
    override fun getBlockType(n: Int): Int {
        val count = cardProvider.getCount()

        // Any position outside 0 until count gets 1. For example, with count 3 and cards only at 0
        // and 1, position 0 gives 4, position 1 gives 6 and position 2 gives 2.
        if (n in 0 until count) {
            val isCardAbove = n > 0 && cardProvider.isCardAt(n - 1)
            val isCardHere = cardProvider.isCardAt(n)
            val isCardBelow = n < count - 1 && cardProvider.isCardAt(n + 1)

            return when {
                isCardAbove && isCardHere -> 6
                isCardAbove -> 2
                isCardHere -> 4
                else -> 1
            }
        }

        return 1
    }

    interface SimpleCardProvider {
        fun getCount(): Int
        fun isCardAt(i: Int): Boolean
    }
}
