package com.vk.core.ui.bottomsheet.internal

/**
 * Where a modal sheet stops, worked out from its content: offsets are measured from the top of the
 * parent, given the offset of the fully expanded sheet and the parent's size.
 */
abstract class ContentSnapStrategy {

    /** True when the sheet goes from expanded straight to hidden, without the collapsed stop. */
    open fun shouldSkipCollapsed(): Boolean = false

    abstract fun computePeekOffset(expandedOffset: Int, parentHeight: Int, parentWidth: Int): Int

    abstract fun computeHalfExpandedOffset(expandedOffset: Int, parentHeight: Int, parentWidth: Int): Int
}
