/*
 * A BottomSheetBehavior with two optional hooks. An InterceptStrategy is consulted on every nested
 * pre-scroll and can veto the sheet's own move. A single StateCallback is adapted to a material
 * BottomSheetCallback. Adapters are cached per StateCallback, so replacing the callback removes
 * exactly the instance that was registered.
 */
package com.vk.core.ui.bottomsheet.internal

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The behaviour of the kit's modal bottom sheets: a material BottomSheetBehavior whose drags can
 * be refused by an InterceptStrategy (so the sheet's list scrolls instead) and whose state
 * changes are reported to a StateCallback.
 */
open class ModalBottomSheetBehavior<V : View> : BottomSheetBehavior<V>() {

    /** Told of each new state of the sheet (BottomSheetBehavior.STATE_*). */
    fun interface StateCallback {
        fun onStateChanged(state: Int)
    }

    /** Decides, for a drag of dy pixels in [state], whether the sheet may move. */
    fun interface InterceptStrategy {
        fun canDragAt(state: Int, dy: Float): Boolean
    }

    var interceptStrategy: InterceptStrategy? = null

    var stateCallback: StateCallback? = null
        set(value) {
            // The old adapter comes from the cache; a freshly made wrapper would not be the
            // registered instance, and removal would find nothing.
            field?.let { removeBottomSheetCallback(it.asSheetCallback) }
            field = value
            value?.let { addBottomSheetCallback(it.asSheetCallback) }
        }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Only an explicit false blocks the move: with no strategy, or with true, material handles
        // the scroll. Returning early leaves consumed untouched, so the whole dy passes on to the
        // scrolling child.
        if (interceptStrategy?.canDragAt(state, dy.toFloat()) == false) return
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    private val StateCallback.asSheetCallback: BottomSheetCallback
        get() = sheetCallbacks.getOrPut(this) {
            object : BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) = this@asSheetCallback.onStateChanged(newState)
                /**
                 * Slide offsets are not forwarded.
                 */
                override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
            }
        }

    private val sheetCallbacks = HashMap<StateCallback, BottomSheetCallback>()
}
