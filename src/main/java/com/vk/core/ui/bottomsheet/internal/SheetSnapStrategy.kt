/*
 * An abstract source of a sheet's two resting offsets: both methods receive the expanded offset
 * and the parent's height and width, and return a pixel offset from the parent's top.
 */
package com.vk.core.ui.bottomsheet.internal

/**
 * Where a bottom sheet rests: its peek offset and its half-expanded offset (pixels from the top
 * of the parent), given the offset of the fully expanded sheet and the parent's size.
 */
abstract class SheetSnapStrategy {

    abstract fun computePeekOffset(expandedOffset: Int, parentHeight: Int, parentWidth: Int): Int

    abstract fun computeHalfExpandedOffset(expandedOffset: Int, parentHeight: Int, parentWidth: Int): Int
}
