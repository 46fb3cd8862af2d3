/*
 * Wraps the material BottomSheetBehavior so that callers register one plain listener.
 * setStateChangeListener turns the listener into a BottomSheetCallback, keeps it in callback, and
 * removes the previous wrapper first.
 */
package com.vk.superapp.browser.ui.slide.bottomsheet

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The sliding sheet behaviour of the mini-app containers: a material bottom sheet that reports
 * its state changes and slides to one listener.
 */
class SlideBottomSheetBehavior<V : View>(context: Context) : BottomSheetBehavior<V>(context, null) {

    interface StateChangeListener {
        fun onStateChanged(sheet: View, state: Int)
        fun onSlide(sheet: View, slideOffset: Float)
    }

    private var callback: BottomSheetCallback? = null

    /** Replaces the listener; null removes it. */
    fun setStateChangeListener(listener: StateChangeListener?) {
        // Removing the old wrapper before adding the new one keeps at most one callback from this
        // method registered, so setting a listener twice does not call it twice.
        callback?.let { removeBottomSheetCallback(it) }
        callback = listener?.let {
            object : BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) = it.onStateChanged(bottomSheet, newState)
                override fun onSlide(bottomSheet: View, slideOffset: Float) = it.onSlide(bottomSheet, slideOffset)
            }
        }
        callback?.let { addBottomSheetCallback(it) }
    }
}
