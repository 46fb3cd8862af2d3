/*
 * Builds a bottom sheet dialog from one vertical layout: header, toolbar, shadow line, content,
 * footer and buttons. Setters either change views at once or store a setting. Stored settings
 * reach the sheet behaviour only in onStart, and fitToContents is also read in setContentView, so
 * those setters must run before the content is set and the dialog is shown. When a snap strategy
 * is set, refreshHeight turns it into a peek height from the window height.
 */
package app.bottomsheet

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.core.ui.bottomsheet.internal.ContentSnapStrategy
import com.vk.core.ui.bottomsheet.internal.ModalBottomSheetBehavior
import coreui.R
import device.DimensionUtils
import listeners.StateBinder

/**
 * The full-screen sheet of BottomSheet: a toolbar (navigation icon, title, subtitle, end icon),
 * an optional header above it, the content, a footer and buttons. The settings are applied when
 * the content is set and when the sheet is shown.
 */
class ModalBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {

    companion object {
        /** Scroll offset of the list past which the header casts a shadow. */
        fun shadowThreshold(): Int = DimensionUtils.dp(4)
    }

    /**
     * Root column that is passed to BottomSheetDialog as the actual content view.
     */
    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val headerContainer = FrameLayout(context)
    val toolbarView: ViewGroup = FrameLayout(context)
    private val navIconView = ImageView(context)
    private val titleLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val titleView: TextView = TextView(context)
    private val subtitleView = TextView(context)
    /**
     * The end icon gets a fixed id from coreui resources so it can be found by id.
     */
    private val endIconView = ImageView(context).apply { id = R.id.toolbar_action }
    private val headerShadow = View(context)
    private val contentContainer = FrameLayout(context)
    private val footerContainer = FrameLayout(context)
    private val footerTextView = TextView(context)
    private val buttons = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /**
     * Settings kept until onStart applies them to the behaviour.
     */
    private var dismissOnTouchOutside = true
    private var draggable = true
    private var expandOnShow = false
    private var swipeable = true
    private var fitToContents = true
    private var skipCollapsed = false
    private var halfExpandedAllowed = true
    /**
     * -1 marks these sizes as unset, and onStart skips unset sizes.
     */
    private var maxPeekHeight = -1
    private var expandedOffset = -1
    private var minHeight = -1
    private var headerHeight = -1
    /**
     * When set, it supplies the peek offset and can force skipCollapsed.
     */
    private var snapStrategy: ContentSnapStrategy? = null

    init {
        // Toolbar padding is 16dp at the sides and 8dp at the top and bottom.
        val padding = DimensionUtils.dp(16)
        titleLayout.addView(titleView)
        titleLayout.addView(subtitleView)
        subtitleView.visibility = View.GONE
        navIconView.visibility = View.GONE
        endIconView.visibility = View.GONE
        toolbarView.setPadding(padding, padding / 2, padding, padding / 2)
        toolbarView.addView(navIconView, FrameLayout.LayoutParams(-2, -2, Gravity.START or Gravity.CENTER_VERTICAL))
        toolbarView.addView(titleLayout, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER_VERTICAL).apply {
            // The 40dp margins keep the title clear of the navigation and end icons.
            marginStart = DimensionUtils.dp(40)
            marginEnd = DimensionUtils.dp(40)
        })
        toolbarView.addView(endIconView, FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL))
        // INVISIBLE rather than GONE, so the 1dp line keeps its space when it later becomes
        // visible.
        headerShadow.visibility = View.INVISIBLE
        headerShadow.setBackgroundColor(0x1F000000)
        footerTextView.visibility = View.GONE
        footerContainer.addView(footerTextView)
        root.addView(headerContainer)
        root.addView(toolbarView)
        root.addView(headerShadow, LinearLayout.LayoutParams(-1, DimensionUtils.dp(1)))
        // Zero height with weight 1 makes the content take whatever height the other rows leave.
        root.addView(contentContainer, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(footerContainer)
        root.addView(buttons)
    }

    fun getHeaderShadow(): View = headerShadow

    /**
     * Replaces the content while keeping the sheet frame. Params default to match_parent on both
     * sides.
     */
    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        contentContainer.removeAllViews()
        contentContainer.addView(view, params ?: ViewGroup.LayoutParams(-1, -1))
        (root.parent as? ViewGroup)?.removeView(root)
        // Wrap-content height when fitting to contents, otherwise full height; it reads
        // fitToContents as it stands at this call.
        super.setContentView(root, ViewGroup.LayoutParams(-1, if (fitToContents) -2 else -1))
    }

    /**
     * Applies every stored setting to the behaviour each time the dialog starts.
     */
    override fun onStart() {
        super.onStart()
        setCanceledOnTouchOutside(dismissOnTouchOutside)
        behavior.apply {
            isDraggable = draggable
            isHideable = swipeable
            isFitToContents = fitToContents
            // The collapsed state is skipped if it was asked for or if the snap strategy requires
            // it.
            skipCollapsed = this@ModalBottomSheetDialog.skipCollapsed || snapStrategy?.shouldSkipCollapsed() == true
            if (expandedOffset >= 0) setExpandedOffset(expandedOffset)
            if (maxPeekHeight >= 0) peekHeight = maxPeekHeight
            // Opens fully expanded when asked to, or when the half-expanded state is not allowed.
            if (expandOnShow || !halfExpandedAllowed) state = BottomSheetBehavior.STATE_EXPANDED
        }
        if (minHeight >= 0) root.minimumHeight = minHeight
        refreshHeight()
    }

    /** Works the peek height out again from the snap strategy and the current window height. */
    fun refreshHeight() {
        // Does nothing without a snap strategy, or before the window has a height above zero.
        val strategy = snapStrategy ?: return
        val parentHeight = window?.decorView?.height?.takeIf { it > 0 } ?: return
        val parentWidth = window?.decorView?.width ?: 0
        // An unset expanded offset of -1 counts as 0.
        val peekOffset = strategy.computePeekOffset(expandedOffset.coerceAtLeast(0), parentHeight, parentWidth)
        // For example, a 2000px window with a 600px offset gives a 1400px peek height. A negative
        // offset leaves the peek height unchanged.
        if (peekOffset >= 0) behavior.peekHeight = parentHeight - peekOffset
    }

    fun setToolbarTitle(title: CharSequence) { titleView.text = title }

    fun setToolbarTitleRes(titleRes: Int) { titleView.setText(titleRes) }

    fun setTitleCentered(centered: Boolean) {
        titleView.gravity = if (centered) Gravity.CENTER_HORIZONTAL else Gravity.START
        // The subtitle follows the title's alignment.
        subtitleView.gravity = titleView.gravity
    }

    fun setToolbarSubtitle(subtitle: CharSequence) {
        subtitleView.text = subtitle
        // Showing the subtitle here is one-way; nothing shown makes it GONE again.
        subtitleView.visibility = View.VISIBLE
    }

    fun setTitleAppearance(appearance: Int?) {
        appearance?.let { TextViewCompat.setTextAppearance(titleView, it) }
    }

    fun setNavIconRes(iconRes: Int?) {
        // A null resource leaves the icon hidden. When set, the icon cancels the dialog on click.
        if (iconRes == null) return
        navIconView.setImageResource(iconRes)
        navIconView.visibility = View.VISIBLE
        navIconView.setOnClickListener { cancel() }
    }

    fun setEndIcon(icon: Drawable) {
        endIconView.setImageDrawable(icon)
        endIconView.visibility = View.VISIBLE
    }

    fun setEndIconContentDescription(description: CharSequence) { endIconView.contentDescription = description }

    fun setContentClickListener(listener: (View) -> Unit) {
        endIconView.setOnClickListener(listener)
    }

    fun setFooterText(text: CharSequence) {
        footerTextView.text = text
        footerTextView.visibility = View.VISIBLE
    }

    fun setFooterClickListener(listener: (View) -> Unit) { footerTextView.setOnClickListener(listener) }

    fun setFooterView(view: View?) {
        // A null view keeps the current footer. A view still attached elsewhere is detached first.
        if (view == null) return
        footerContainer.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        footerContainer.addView(view)
    }

    fun setHeaderView(view: View) {
        headerContainer.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        // Uses a header height set earlier, otherwise wraps the content.
        headerContainer.addView(view, FrameLayout.LayoutParams(-1, if (headerHeight >= 0) headerHeight else -2))
    }

    fun setHeaderHeight(height: Int) {
        headerHeight = height
        // Also resizes a header that has already been added.
        headerContainer.getChildAt(0)?.layoutParams?.height = height
    }

    fun setHeaderPadding(padding: Int) { headerContainer.setPadding(padding, padding, padding, padding) }

    fun setBottomPadding(padding: Int) { root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, padding) }

    fun setPositiveButton(text: CharSequence, listener: StateBinder, iconRes: Int?) {
        addButton(text, listener, android.content.DialogInterface.BUTTON_POSITIVE).apply {
            // The optional icon is drawn at the start of the button text.
            iconRes?.let { setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0) }
        }
    }

    fun setNegativeButton(text: CharSequence, listener: StateBinder) {
        addButton(text, listener, android.content.DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * Each call appends a new button, so setting the same kind twice shows two buttons.
     */
    private fun addButton(text: CharSequence, listener: StateBinder, which: Int): Button =
        Button(context).also { button ->
            button.text = text
            button.setOnClickListener {
                // The listener is told which button was pressed before the dialog is dismissed.
                listener.onClick(which)
                dismiss()
            }
            buttons.addView(button)
        }

    fun setInsetsListener(listener: OnApplyWindowInsetsListener) {
        ViewCompat.setOnApplyWindowInsetsListener(root, listener)
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) { dismissOnTouchOutside = dismiss }

    fun setDraggable(draggable: Boolean) { this.draggable = draggable }

    fun setExpandOnShow(expand: Boolean) { expandOnShow = expand }

    fun setSwipeable(swipeable: Boolean) { this.swipeable = swipeable }

    fun setFitToContents(fitToContents: Boolean) { this.fitToContents = fitToContents }

    fun setSkipCollapsed(skipCollapsed: Boolean) { this.skipCollapsed = skipCollapsed }

    fun setHalfExpandedAllowed(allowed: Boolean) { halfExpandedAllowed = allowed }

    fun setMinHeight(height: Int) { minHeight = height }

    fun setMaxPeekHeight(height: Int) { maxPeekHeight = height }

    fun setExpandedOffset(offset: Int) { expandedOffset = offset }

    fun setContentSnapStrategy(strategy: ContentSnapStrategy) { snapStrategy = strategy }

    fun setStateCallback(callback: ModalBottomSheetBehavior.StateCallback?) {
        // A null callback is ignored. Each call adds another callback, and slide events are
        // dropped.
        callback ?: return
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = callback.onStateChanged(newState)
            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
        })
    }

    /** Takes effect when the sheet's behaviour is a ModalBottomSheetBehavior. */
    fun setInterceptStrategy(strategy: ModalBottomSheetBehavior.InterceptStrategy) {
        (behavior as BottomSheetBehavior<*>? as? ModalBottomSheetBehavior<*>)?.interceptStrategy = strategy
    }

    /**
     * false hides the shadow; true leaves its visibility as it is.
     */
    fun setShadowEnabled(enabled: Boolean) { if (!enabled) headerShadow.visibility = View.GONE }

    fun setShadowColor(color: Int) { headerShadow.setBackgroundColor(color) }

    /**
     * Hides the toolbar only when hiding is asked for and the title is empty.
     */
    fun setHideDragHandle(hide: Boolean) { toolbarView.visibility = if (hide && titleView.text.isNullOrEmpty()) View.GONE else View.VISIBLE }

    fun setHasBackground(hasBackground: Boolean) {
        if (!hasBackground) root.background = null
    }

    fun setRoundedCorners(rounded: Boolean) = Unit

    fun setAnimated(animated: Boolean) {
        // Zero removes the window animations; true leaves them unchanged.
        if (!animated) window?.setWindowAnimations(0)
    }

    fun setAnimationStyle(style: Int) {
        // A style of 0 is ignored.
        if (style != 0) window?.setWindowAnimations(style)
    }

    /**
     * Does nothing while the dialog has no window.
     */
    fun setDimAmount(amount: Float) { window?.setDimAmount(amount) }

    fun setWindowSize(width: Int, height: Int) { window?.setLayout(width, height) }
}
