package app.ui.bottomsheet

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Hides the bottom sheet once its view has been laid out
 */
class HideOnLayoutChangeListener(private val outer: BottomSheetContainer)
	: View.OnLayoutChangeListener
{
	override fun onLayoutChange(
		v: View,
		left: Int, top: Int, right: Int, bottom: Int,
		oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
	)
	{
		// Removed first, so the hide runs on one layout only and not on every later one.
		v.removeOnLayoutChangeListener(this)
		outer.behavior()?.setState(BottomSheetBehavior.STATE_HIDDEN)
	} // onLayoutChange
} // HideOnLayoutChangeListener
