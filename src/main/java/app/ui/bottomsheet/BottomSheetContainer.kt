/*
 * Stacks a CoordinatorLayout that holds one bottom sheet above a container for a MenuView, and
 * keeps the status bar scrim and menu visibility in step with the sheet. Every sheet change,
 * whether from the slide behavior's listener, hide or setBottomSheet, goes through
 * applySheetState. That method stores the state and offset, then restyles the status bar and
 * updates the menu. A sheet gets a SlideBottomSheetBehavior only if isDraggable is already true
 * when setBottomSheet runs; otherwise state is applied directly.
 */
package app.ui.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ext.hideView
import app.ext.showView
import app.menu.MenuView
import app.statusbar.StatusBarController
import config.StatusBarConfig
import com.vk.superapp.browser.ui.slide.bottomsheet.SlideBottomSheetBehavior
import device.DimensionUtils
import kotlin.math.pow

/**
 * Facade that merges [StatusBarController] for colored status bar & bottom sheet and [MenuView]
 */
class BottomSheetContainer(context: Context)
	: LinearLayout(context)
{
	companion object
	{
		// Only the RGB part is used; blendScrimColor replaces the alpha.
		private val scrimColor = Color.parseColor("#AA000000")
		private val elevationPx = DimensionUtils.dpToPx(16)
	}

	/**
	 * Null when no sheet is set or when the sheet was added while isDraggable was false, because
	 * then it has no SlideBottomSheetBehavior.
	 */
	@Suppress("UNCHECKED_CAST")
	internal fun behavior(): SlideBottomSheetBehavior<View>? = bottomSheet
		?.layoutParams?.let { it as? CoordinatorLayout.LayoutParams }
		?.let { it.behavior as? SlideBottomSheetBehavior<View> }

	private val coordinatorLayout: CoordinatorLayout
	private val menuContainer: ViewGroup

	private val outlineProvider: ViewOutlineProvider = ViewOutlineProvider.BACKGROUND

	private val baseColor: Int
	private var statusBarController: StatusBarController? = null

	// 5 is the hidden state of the bottom sheet
	private var sheetState = 5
	/**
	 * Last slide offset, reapplied when a new sheet, menu or status bar controller arrives.
	 */
	private var slideOffset = 0f
	/**
	 * True when the top system inset reaches this view unconsumed, so the status bar area shows
	 * the scrim; false keeps it transparent.
	 */
	private var hasTopInset = false

	/**
	 * Alpha is 255 times the square root of the offset, capped at 254. For example, f = 0.25 gives
	 * 0.5 and alpha 127, and f = 1 gives 254.
	 */
	private fun blendScrimColor(f: Float): Int = ColorUtils.setAlphaComponent(
		baseColor,
		(255 * f.pow(.5f).coerceIn(0f, 1f)).toInt().coerceIn(0, 254)
	)

	/**
	 * When enabled, the menu appearance alpha follows the slide offset
	 */
	private var appearanceAlphaEnabled = false

	/**
	 * Set while the menu fade transition is running (no new one is started meanwhile)
	 */
	private var transitionPending = false

	/**
	 * Does nothing until setStatusBarController has been called.
	 */
	private fun updateStatusBarStyle(f: Float)
	{
		val controller = statusBarController ?: return

		val color = if (hasTopInset) blendScrimColor(f) else Color.TRANSPARENT
		// At offset 0 the blended color has alpha 0 and equals Color.TRANSPARENT, so the light
		// style is used.
		val appearance = if (color == Color.TRANSPARENT) "light" else StatusBarController.getStyleForColor(color)
		controller.apply(StatusBarConfig(color, appearance, null), true)
	}

	private fun onApplyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat
	{
		val topInset = insets.systemWindowInsetTop
		val applied = v.onApplyWindowInsets(insets.toWindowInsets())

		// The flag becomes true exactly when the view left the top inset unchanged, and the status
		// bar is restyled only when that answer flips.
		if (hasTopInset != (topInset == applied.systemWindowInsetTop))
		{
			hasTopInset = !hasTopInset
			updateStatusBarStyle(slideOffset)
		}

		return WindowInsetsCompat.toWindowInsetsCompat(applied)
	} // onApplyInsets

	private fun updateInsetListener()
	{
		// With fitsSystemWindows, the scrim waits for the first insets to decide. Without it, the
		// scrim is always drawn.
		if (ViewCompat.getFitsSystemWindows(this))
		{
			hasTopInset = false
			ViewCompat.setOnApplyWindowInsetsListener(this, ::onApplyInsets)
			// Lets content lay out under the status bar, so insets reach onApplyInsets.
			systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		}
		else
		{
			hasTopInset = true
			ViewCompat.setOnApplyWindowInsetsListener(this, null)
		} // if
	} // updateInsetListener

	/**
	 * Works in two phases. Until the first fade finishes, the menu is shown and faded once the
	 * sheet is expanded or past offset 0.8. After that, alpha follows the square root of the
	 * offset, so f = 0.81 gives 0.9.
	 */
	private fun updateMenuAppearance(state: Int, f: Float)
	{
		menuView?.let {
			if (appearanceAlphaEnabled) it.appearanceAlpha = f.pow(.5f).coerceIn(0f, 1f)
			else if (!transitionPending && (state == BottomSheetBehavior.STATE_EXPANDED || f > .8f))
			{
				// Stops the slide callbacks that keep arriving from restarting the fade.
				transitionPending = true
				it.showView()
				it.fade {
					transitionPending = false
					appearanceAlphaEnabled = true
				}
			}
		} // ?.let
	} // updateMenuAppearance

	private var bottomSheet: View? = null

	private fun applySheetState(bottomSheet: View, state: Int, f: Float)
	{
		slideOffset = f
		sheetState = state
		updateStatusBarStyle(f)
		updateMenuAppearance(state, f)
	} // applySheetState

	/**
	 * The setter only updates an existing behavior, so the flag must be set before setBottomSheet
	 * for the sheet to become draggable at all.
	 */
	var isDraggable = false
		set(value)
		{
			// The field is stored and the behavior, if any, is updated.
			field = value
			behavior()?.setDraggable(value)
		}
	val isHidden: Boolean get() = sheetState == BottomSheetBehavior.STATE_HIDDEN
	/**
	 * A different JVM name keeps this getter from clashing with View.isShown().
	 */
	@get:JvmName("isSheetShown") val isShown get() = !isHidden

	fun hide()
	{
		// A draggable sheet is hidden through its behavior, deferred until layout if needed.
		// Otherwise the hidden state is applied directly with offset 0, using coordinatorLayout
		// when no sheet exists.
		if (isDraggable)
			bottomSheet?.let {
				if (ViewCompat.isLaidOut(it)) behavior()?.setState(BottomSheetBehavior.STATE_HIDDEN)
				else it.addOnLayoutChangeListener(HideOnLayoutChangeListener(this)) // hide after the next layout
			} // ?.let
		else applySheetState(bottomSheet ?: coordinatorLayout, BottomSheetBehavior.STATE_HIDDEN, 0f)
	} // hide

	override fun setFitsSystemWindows(fitSystemWindows: Boolean)
	{
		super.setFitsSystemWindows(fitSystemWindows)

		// Recomputes the inset handling whenever fitsSystemWindows changes.
		updateInsetListener()
	}

	init
	{
		setBackgroundColor(Color.TRANSPARENT)
		baseColor = scrimColor

		gravity = Gravity.CENTER
		orientation = LinearLayout.VERTICAL

		coordinatorLayout = CoordinatorLayout(context)
			.apply {
				// Weight 1 gives the sheet area all height the menu does not take; the menu
				// container's weight 0 keeps it at its wrapped size.
				layoutParams = LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				)
					.apply { weight = 1f }
			}
			.also { addView(it) }

		menuContainer = LinearLayout(context)
			.apply {
				layoutParams = LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				)
					.apply {
						gravity = Gravity.CENTER
						weight = 0f
					}
			}
			.also { addView(it) }
	} // init

	/**
	 * Consumes every touch, so touches never pass through to views behind the container.
	 */
	override fun onTouchEvent(event: MotionEvent?) = true

	fun setBottomSheet(view: View)
	{
		// Only one sheet is held at a time; any previous one is removed.
		coordinatorLayout.removeAllViews()

		coordinatorLayout.addView(view.apply {
			layoutParams = CoordinatorLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			).apply {
				if (isDraggable)
					behavior = SlideBottomSheetBehavior<View>(context).apply {
						setHideable(true)
						// The sheet moves only between expanded and hidden.
						setSkipCollapsed(true)
						setStateChangeListener(object : SlideBottomSheetBehavior.StateChangeListener {
							// A state change keeps the last offset, and a slide keeps the last
							// state, so both stored values stay current.
							override fun onStateChanged(sheet: View, state: Int) = applySheetState(sheet, state, slideOffset)
							override fun onSlide(sheet: View, slideOffset: Float) = applySheetState(sheet, sheetState, slideOffset)
						})
					}
			}
			// Clips the sheet's content to the outline of its background.
			this.outlineProvider = this@BottomSheetContainer.outlineProvider
			clipToOutline = true
		})

		bottomSheet = view

		// Carries the previous state over to the new sheet. With a behavior, setState reports back
		// through the listener; without one, the state is applied directly.
		behavior()?.run { setState(sheetState) }
			?: applySheetState(view, sheetState, slideOffset)
	} // setBottomSheet

	private var menuView: MenuView? = null

	/**
	 * Resets the fade flags, so the new menu starts hidden and appears at once if the sheet is
	 * already expanded.
	 */
	fun setMenuView(view: MenuView)
	{
		menuContainer.removeAllViews()
		menuContainer.addView(view)
		this.menuView = view
		view.update()
		view.refresh()
		view.hideView()
		transitionPending = false
		appearanceAlphaEnabled = false
		updateMenuAppearance(sheetState, slideOffset)
	} // setMenuView

	fun setStatusBarController(controller: StatusBarController)
	{
		statusBarController = controller
		updateStatusBarStyle(slideOffset)
	} // setStatusBarController
} // BottomSheetContainer
