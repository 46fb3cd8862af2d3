package app.ui.bottomsheet

import android.view.View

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
		// 5 is the hidden state of the bottom sheet
		outer.behavior()?.setState(5)
	} // onLayoutChange
} // HideOnLayoutChangeListener
