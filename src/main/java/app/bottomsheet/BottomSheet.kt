/*
 * Shows a bottom sheet as a dialog fragment in one of two forms: a full-screen variant built on
 * ModalBottomSheetDialog, or a card variant built on the Material BottomSheetDialog, chosen by
 * isFullScreen. Callers configure it through BaseBuilder, which collects settings in a
 * BottomSheetController.Builder. build() applies that builder to the fragment's presenter and
 * copies its values into the fragment's protected fields. onCreateDialog reads those fields to
 * configure the chosen dialog and lets the presenter create the content view, and the presenter is
 * notified when the sheet is shown and dismissed. The window width is capped on resume and on
 * configuration changes.
 */
package app.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.core.ui.bottomsheet.internal.ContentSnapStrategy
import com.vk.core.ui.bottomsheet.internal.ModalBottomSheetBehavior
import app.bottomsheet2.BottomSheetController
import app.bottomsheet2.MinHeightSheetStrategy
import adapters.ItemAdapter
import scroll.ScrollMode
import coreui.R
import device.DimensionUtils
import listeners.IdentityState
import listeners.SilentAuthConnector
import listeners.StateBinder
import app.ext.findActivity
import app.ext.getDrawableCompat2
import app.ext.getThemeColor
import app.tint.TintedDrawable
import photo.PhotoRequest

/**
 * The builder fills the protected fields below before the sheet is shown, and onCreateDialog uses
 * them to configure the dialog. A few are read later, when events arrive: keyListener on key
 * presses, cancelListener in onCancel, dismissListener in onDismiss and adjustForKeyboard in
 * onResume.
 */
open class BottomSheet constructor() : DismissTrackingDialogFragment() {

    companion object {

        /**
         * Default fragment tag whenever showOnce, Builder.show or findByTag get a null tag, and
         * the log tag for failed shows.
         */
        private val TAG = BottomSheet::class.simpleName

        /**
         * Upper bound for the sheet's window width in updateWidth, converted from dp to pixels
         * once when the companion is initialized.
         */
        private val MAX_WIDTH = DimensionUtils.dpToPx(480f)

        /**
         * Returns the fragment under the tag only if it is an instance of clazz. A fragment of
         * another class under the same tag yields null, so the caller creates and shows a new
         * sheet under that tag. Builder.show passes BottomSheet::class.java, so any subclass under
         * the tag matches there, while showOnce passes its own runtime class.
         */
        private fun findByTag(manager: FragmentManager, tag: String?, clazz: Class<out BottomSheet>): BottomSheet? {
            var fragment = manager.findFragmentByTag(tag ?: TAG)
            if (fragment != null && !clazz.isInstance(fragment)) {
                fragment = null
            }
            return fragment?.let { clazz.cast(it) }
        }
    }

    /**
     * Created on first access. build() applies the controller builder to it before show,
     * onCreateDialog asks it for the content view, and the show and dismiss paths notify it.
     */
    private val presenter by lazy { BottomSheetController(this) }
    protected var titleAppearance: Int? = null

    /**
     * In full-screen mode this casts the dialog, so it must only be read once the dialog exists.
     * Otherwise the cast of a null dialog throws.
     */
    val titleView: TextView?
        get() = if (isFullScreen) (dialog as ModalBottomSheetDialog).titleView else presenter.titleView

    protected var animationStyle = 0
    protected var skipAnimation = false
    /**
     * Has the same precondition as titleView: it is valid only for a full-screen sheet whose
     * dialog already exists.
     */
    fun getSheetContainer(): ViewGroup {
        if (!isFullScreen) throw IllegalArgumentException("Card bottomsheet hasn't toolbar view!")
        return (dialog as ModalBottomSheetDialog).toolbarView
    }

    /**
     * Looks up R.id.toolbar_action inside the full-screen container, sets its visibility and
     * returns the view. For a card sheet it throws, because getSheetContainer does.
     */
    fun setToolbarActionVisibility(visibility: Int) =
        getSheetContainer().findViewById<View>(R.id.toolbar_action).also { it.visibility = visibility }

    /**
     * Defaults to MATCH_PARENT in both directions. It reaches setContentView only through
     * getContentLayoutParams, which subclasses can override.
     */
    private var contentLayoutParams: FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    fun dismissSheet() {
        dialog?.dismiss()
    }

    protected var skipCollapsed = false

    /**
     * Called by the dialog key listener on a back-key ACTION_DOWN, and its result is returned from
     * that listener. Returning true consumes the press. The default false lets the dialog handle
     * back as usual.
     */
    protected open fun handleBackPress() = false

    /**
     * Hook that is only invoked for card sheets, from onDialogShow, and only if the R.id.container
     * FrameLayout is found.
     */
    protected open fun onLayoutCreated(container: ViewGroup) = Unit

    protected var cancelListener: IdentityState? = null
    protected var keyListener: DialogInterface.OnKeyListener? = null
    /**
     * Selects both the dialog class and the theme. It is the one value restored from saved state
     * in onCreateDialog.
     */
    protected var isFullScreen = false
    protected var footerView: View? = null
    protected var navIconRes: Int? = null
    protected var cancelOnTouchOutside = false

    protected var draggable = true

    protected var title: CharSequence? = null
    protected var titleResId: Int? = null
    protected var titleCenter = false
    protected var subtitle: CharSequence? = null
    protected var footerText: CharSequence? = null
    protected var footerClickListener: Function1<View, Unit>? = null

    protected var icon: Drawable? = null
    protected var iconLabel: CharSequence? = null
    protected var positiveText: CharSequence? = null
    protected var positiveListener: StateBinder? = null
    private var positiveIconRes: Int? = null
    protected var negativeText: CharSequence? = null
    protected var negativeListener: StateBinder? = null
    protected var contentClickListener: Function1<View, Unit>? = null
    protected var dismissListener: DialogInterface.OnDismissListener? = null
    protected var snapStrategy: ContentSnapStrategy? = null

    protected var insetsListener: OnApplyWindowInsetsListener? = null

    protected var stateCallback: ModalBottomSheetBehavior.StateCallback? = null
    protected var halfExpandedAllowed = true
    protected var hideDragHandle = false
    protected var adjustForKeyboard = false
    protected var expandOnShow = false
    protected var isSwipeable = false
    protected var headerView: View? = null
    /**
     * A value of -1 here, and in minHeight, shadowColor, maxPeekHeight and expandedOffset, means
     * unset. onCreateDialog forwards each of these only when it differs from -1.
     */
    protected var headerHeight: Int = -1
    protected var headerPadding: Int = -1
    protected var bottomPadding = 0

    /**
     * A value of -1 makes onCreateDialog use the fragment's own context. Any other value wraps
     * that context in a ContextThemeWrapper with this theme.
     */
    protected var themeRes: Int = -1

    /**
     * Applied only when greater than -1f, so the default leaves the dim from the dialog's theme
     * untouched.
     */
    protected var dimAmount: Float = -1f

    protected var background: Drawable? = null

    protected var minHeight = -1
    protected var shadowColor = -1
    protected var maxPeekHeight = -1
    protected var expandedOffset = -1

    protected var fitToContents = false
    protected var animated = true
    protected var shadowEnabled = true
    protected var roundedCorners = true

    /**
     * Does nothing if a sheet of this exact runtime class already sits under the tag. An
     * IllegalStateException from show, such as one raised after state has been saved, is printed
     * and swallowed, so the sheet is then simply not shown.
     */
    open fun showOnce(tag: String?, fm: FragmentManager) {
        findByTag(fm, tag, this::class.java)?.also { return }
        try {
            show(fm, tag ?: TAG)
        } catch (t: IllegalStateException) {
            t.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Switches the window to pan mode on every resume when requested, before the width is
        // recomputed.
        if (adjustForKeyboard) dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        updateWidth()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreateDialog can choose the same dialog class and style after recreation. The
        // builder fields are not saved, so this is the only state that survives.
        outState.putBoolean("is_full_screen", isFullScreen)
    }

    /**
     * If the base dismiss throws, it falls back to dismissing with state loss. The presenter is
     * notified and released either way. Closing the dialog also runs onDismiss, which calls the
     * same two presenter methods, so they can run more than once per sheet.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            super.dismissAllowingStateLoss()
        }
        presenter.onDismissed()
        presenter.release()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        presenter.onDismissed()
        presenter.release()
    }

    /**
     * Passes both flags straight to the presenter. By default that means matchParentHeight false
     * and wrapContentInScrollView true.
     */
    fun setCustomView(contentView: View, matchParentHeight: Boolean = false, wrapContentInScrollView: Boolean = true) {
        presenter.setCustomView(contentView, matchParentHeight, wrapContentInScrollView)
    }

    /**
     * In onCreateDialog this is called after isFullScreen has been restored, so the style matches
     * the dialog class chosen there.
     */
    override fun getTheme() = if (isFullScreen) R.style.BottomSheetFullScreen else R.style.BottomSheetCard

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A restored sheet must rebuild the same dialog type it had before, so isFullScreen is
        // read back before getTheme() and the dialog branch below use it.
        savedInstanceState.also { bundle -> bundle?.also { isFullScreen = it.getBoolean("is_full_screen") } }
        // With a themed wrapper, both the dialog and the presenter's content view use the theme.
        // The context!! below throws if the fragment is not attached.
        val context = if (themeRes == -1) this.context else ContextThemeWrapper(this.context, themeRes)
        val d: Dialog
        // The full-screen branch copies every configured field into ModalBottomSheetDialog.
        // Nullable text, icon and listener fields are forwarded only when set. titleAppearance,
        // footerView, navIconRes and stateCallback are forwarded even when null.
        if (isFullScreen) {
            d = ModalBottomSheetDialog(context!!, getTheme()).also {
                title?.also { t -> it.setToolbarTitle(t) }
                titleResId?.also { id -> it.setToolbarTitleRes(id) }
                it.setTitleCentered(titleCenter)
                subtitle?.also { sub -> it.setToolbarSubtitle(sub) }
                icon?.also { ic -> it.setEndIcon(ic) }
                iconLabel?.also { label -> it.setEndIconContentDescription(label) }
                it.setDismissOnTouchOutside(cancelOnTouchOutside)
                it.setDraggable(draggable)
                footerClickListener?.also { listener -> it.setFooterClickListener(listener) }
                footerText?.also { footer -> it.setFooterText(footer) }
                contentClickListener?.also { listener -> it.setContentClickListener(listener) }
                snapStrategy?.also { callback -> it.setContentSnapStrategy(callback) }
                insetsListener?.also { listener -> it.setInsetsListener(listener) }
                it.setExpandOnShow(expandOnShow)
                it.setSwipeable(isSwipeable)
                it.setFitToContents(fitToContents)
                it.setShadowEnabled(shadowEnabled)
                it.setTitleAppearance(titleAppearance)
                it.setFooterView(footerView)
                it.setNavIconRes(navIconRes)
                it.setAnimated(animated)
                it.setRoundedCorners(roundedCorners)
                it.setSkipCollapsed(skipCollapsed)
                if (minHeight != -1) it.setMinHeight(minHeight)
                if (shadowColor != -1) it.setShadowColor(shadowColor)
                if (expandedOffset != -1) it.setExpandedOffset(expandedOffset)
                if (maxPeekHeight != -1) it.setMaxPeekHeight(maxPeekHeight)
                it.setHalfExpandedAllowed(halfExpandedAllowed)
                it.setStateCallback(stateCallback)
                // A button is added only when its text is non-blank and its listener is non-null.
                // build already applies the same filter, and this check repeats it for subclasses
                // that assign the fields directly.
                if (positiveText?.isNotBlank() == true) positiveListener?.also { binder ->
                    it.setPositiveButton(positiveText as CharSequence, binder, positiveIconRes)
                }
                if (negativeText?.isNotBlank() == true) negativeListener?.also { binder ->
                    it.setNegativeButton(negativeText as CharSequence, binder)
                }
                headerView?.also { view ->
                    it.setHeaderView(view)
                }
                if (headerHeight != -1) it.setHeaderHeight(headerHeight)
                if (headerPadding != -1) it.setHeaderPadding(headerPadding)
                // Only whether a background drawable was set is passed on. The drawable itself is
                // not handed to the dialog here.
                it.setHasBackground(if (background == null) false else true)
                if (dimAmount > -1f) it.setDimAmount(dimAmount)
                it.setBottomPadding(bottomPadding)
                it.setHideDragHandle(hideDragHandle)
                // Full-screen sheets route their show event to controllerOnShow. Card sheets use
                // onDialogShow instead.
                it.setOnShowListener(this::controllerOnShow)
                it.setAnimationStyle(animationStyle)
            }
        } else {
            // The card branch applies dimAmount to the window directly, since BottomSheetDialog
            // has no dedicated setter for it.
            d = BottomSheetDialog(context!!, getTheme())
            if (dimAmount > -1f) d.window?.setDimAmount(dimAmount)
            d.setOnShowListener {
                onDialogShow(it)
            }
        }
        // Back-key ACTION_DOWN events go only to handleBackPress, so keyListener never sees them.
        // Every other event goes to keyListener, or returns false when there is none. For example,
        // a back ACTION_UP reaches keyListener.
        d.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                handleBackPress()
            } else {
                keyListener?.onKey(dialog, keyCode, event) ?: false
            }
        }

        // On a fresh creation, the presenter builds the content with the possibly themed context,
        // and it is added with getContentLayoutParams. On the recreation path, createView is never
        // called.
        if (savedInstanceState == null) d.setContentView(presenter.createView(context), getContentLayoutParams())
        // A recreated sheet has no content, so it is closed shortly after creation
        else Handler(Looper.getMainLooper()).postDelayed({ dismissAllowingStateLoss() }, 100)

        return d
    }

    /**
     * Read once, while onCreateDialog sets the content, so overriding this affects only sheets
     * created afterwards.
     */
    protected open fun getContentLayoutParams() = contentLayoutParams

    /**
     * Runs when a card sheet is shown. Each view lookup is null-checked, so a missing view just
     * skips its step. The layout hook runs before the presenter is told the dialog is shown.
     */
    private fun onDialogShow(dialog: DialogInterface?) {
        // This cast holds because the listener is registered only in the card branch, where the
        // dialog is a BottomSheetDialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
            setBackgroundResource(android.R.color.transparent)
            // The card always opens fully expanded. When the sheet is not cancelable (isCancelable is
            // false), peek height is set to Int.MAX_VALUE and hiding is disabled, so it cannot be
            // swiped away.
            BottomSheetBehavior.from(this).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                if (!this@BottomSheet.isCancelable) {
                    peekHeight = Int.MAX_VALUE
                    isHideable = false
                }
            }
        }

        bottomSheetDialog.findViewById<FrameLayout>(R.id.container)?.also { layout ->
            onLayoutCreated(layout)
        }

        presenter.onDialogShown(this)
    }

    /**
     * For full-screen sheets only the presenter is notified here. onLayoutCreated is not called
     * and no behavior settings are changed.
     */
    private fun controllerOnShow(dialog: DialogInterface) {
        presenter.onDialogShown(this)
    }

    /**
     * A cancel, from back or an outside touch, also closes the dialog, so onDismiss and its
     * dismissListener run as well.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the width cap after rotation or another configuration change, because the
        // display width may have changed.
        updateWidth()
    }

    /**
     * The base call runs first, then presenter cleanup, then the caller's dismissListener. That
     * listener therefore runs after the presenter has been released.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            // Mirrors dismiss: a failing base dismiss falls back to dismissAllowingStateLoss. The presenter cleanup and the
            // dismiss listener still run afterwards.
            super.onDismiss(dialog)
        } catch (e: Exception) {
            super.dismissAllowingStateLoss()
        }
        presenter.onDismissed()
        presenter.release()
        dismissListener?.onDismiss(dialog)
    }

    /**
     * The as? cast means this does nothing for card sheets or before the dialog exists.
     */
    fun setInterceptStrategy(interceptStrategy: ModalBottomSheetBehavior.InterceptStrategy) {
        (dialog as? ModalBottomSheetDialog)?.setInterceptStrategy(interceptStrategy)
    }

    /**
     * Returns early while there is no activity or no dialog. The display width is clamped to
     * MAX_WIDTH and the height is MATCH_PARENT. For example, if MAX_WIDTH comes out at 1440 px, a
     * 1080 px screen gets 1080 and a 2560 px screen gets 1440. Full-screen dialogs are sized
     * through setWindowSize, and card dialogs through their window's setLayout.
     */
    private fun updateWidth() {
        activity ?: return
        val dialog = this.dialog ?: return

        val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        // The sheet never gets wider than MAX_WIDTH
        val maxWidth = MAX_WIDTH

        if (dialog is ModalBottomSheetDialog) {
            dialog.setWindowSize(if (width >= maxWidth) maxWidth else width, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            requireNotNull(dialog.window).setLayout(
                if (width >= maxWidth) maxWidth else width,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * The self type B lets the shared setters return the concrete builder for chaining. Every
     * setter only records into controllerBuilder, and nothing reaches a fragment until build(),
     * which obtains the instance from createDialog.
     */
    abstract class BaseBuilder<B : BaseBuilder<B, T>, T : BottomSheet> constructor(
        private val initialContext: Context,
        visibilityListener: DismissTrackingDialogFragment.VisibilityListener?
    ) {

        protected abstract fun self(): B
        protected abstract fun createDialog(): T
        private val controllerBuilder: BottomSheetController.Builder = BottomSheetController.Builder()
        /**
         * Resolves strings and drawables in the Res setters and finds the activity in show().
         * setThemeRes replaces it, so resource setters called before setThemeRes resolve without
         * that theme.
         */
        var context: Context = initialContext
            private set

        init {
            // Stored as the bottom-sheet state listener. build installs it on a fragment only if
            // that fragment has no listener yet.
            controllerBuilder.setBottomSheetStateListener(visibilityListener)
        }

        /**
         * Stored under the scrollable-by-default flag, which build copies into isCancelable. A
         * non-cancelable card sheet is then pinned open in onDialogShow.
         */
        fun setCancelable(isCancelable: Boolean) = self().also { it.controllerBuilder.setScrollableByDefault(isCancelable) }

        fun setIcon(drawable: Drawable?) = self().also { it.controllerBuilder.setIconDrawable(drawable) }

        /**
         * With a tint, the possibly null drawable is wrapped in a TintedDrawable using
         * context.getThemeColor(tint). Without a tint, the !! throws if the drawable cannot be
         * loaded.
         */
        fun setIconRes(icon: Int, tint: Int?) = self().also { b ->
            if (tint != null) {
                b.setIcon(TintedDrawable(context.getDrawableCompat2(icon), context.getThemeColor(tint)))
            } else {
                val drawable = context.getDrawableCompat2(icon)!!
                b.setIcon(drawable)
            }
        }

        /**
         * The defaults of -1 for maxLines and 1 for gravity are forwarded unchanged.
         */
        fun setMessage(text: CharSequence?, maxLines: Int = -1, gravity: Int = 1) =
            self().also {
                it.controllerBuilder.setMessage(text)
                it.controllerBuilder.setMessageMaxLines(maxLines)
                it.controllerBuilder.setMessageGravity(gravity)
            }

        /**
         * The title text and callback are stored as the controller builder's negative text and
         * callback. For full-screen sheets, build turns them into negativeText and
         * negativeListener only when the text is non-blank and the callback is non-null.
         */
        fun setTitle(title: CharSequence, listener: StateBinder?) = self().also {
            it.controllerBuilder.setNegativeText(title)
            it.controllerBuilder.setNegativeCallback(listener)
        }

        fun setTitleRes(title: Int, listener: StateBinder?) = setTitle(context.getString(title), listener)

        /**
         * Wraps the lambda in a StateBinder whose onClick ignores the which argument. The other
         * Function0 overloads below do the same.
         */
        fun setTitle(title: CharSequence, listener: Function0<Unit>) = setTitle(title, object : StateBinder {
            override fun onClick(which: Int) = listener()
        })

        fun setTitleRes(title: Int, listener: Function0<Unit>) = setTitle(context.getString(title), object : StateBinder {
            override fun onClick(which: Int) = listener()
        })

        fun setInsetsListener(listener: OnApplyWindowInsetsListener) =
            self().also { it.controllerBuilder.setInsetsListener(listener) }

        fun setCancelListener(listener: IdentityState) =
            self().also { it.controllerBuilder.setCancelListener(listener) }

        /**
         * Adapts a plain lambda to IdentityState, which onCancel invokes.
         */
        fun setCancelListener(listener: Function0<Unit>) = setCancelListener(object : IdentityState {
            override fun onCancel() = listener()
        })

        fun setDismissListener(listener: DialogInterface.OnDismissListener) =
            self().also { it.controllerBuilder.setDismissListener(listener) }

        fun setShowListener(listener: SilentAuthConnector) =
            self().also { it.controllerBuilder.setBottomSheetListener(listener) }

        fun setContentClickListener(listener: Function1<View, Unit>) =
            self().also { it.controllerBuilder.setIconClickListener(listener) }

        fun setViewCreatedListener(listener: Function1<View, Unit>) =
            self().also { it.controllerBuilder.setRootInitializer(listener) }

        fun setSelectionListener(listener: Function1<ScrollMode, Unit>) =
            self().also { it.controllerBuilder.setScrollStateListener(listener) }

        fun setPhoto(photoResId: PhotoRequest, centerCrop: Boolean = false, cameraClickListener: Function0<Unit>? = null) =
            self().also {
                it.controllerBuilder.setPhotoProvider(photoResId)
                it.controllerBuilder.setPhotoCenterCrop(centerCrop)
                it.controllerBuilder.setPhotoClickListener(cameraClickListener)
            }

        /**
         * Resolves the string with the builder's current context, which may be the themed one from
         * setThemeRes.
         */
        fun setPositiveButtonRes(title: Int, listener: StateBinder?) =
            setPositiveButton(context.getString(title), listener)

        fun setPositiveButtonRes(title: Int, listener: Function0<Unit>) =
            setPositiveButton(context.getString(title), object : StateBinder {
                override fun onClick(which: Int) = listener()
            })

        /**
         * tintedIcon is stored through setPositiveBackground and buttonBg through
         * setPositiveBackgroundRes. Their null defaults are forwarded as well.
         */
        fun setPositiveButton(title: CharSequence, listener: StateBinder?, tintedIcon: Drawable? = null, buttonBg: Int? = null) =
            self().also {
                it.controllerBuilder.setPositiveText(title)
                it.controllerBuilder.setPositiveCallback(listener)
                it.controllerBuilder.setPositiveBackground(tintedIcon)
                it.controllerBuilder.setPositiveBackgroundRes(buttonBg)
            }

        fun setPositiveButton(title: CharSequence, listener: Function0<Unit>) =
            setPositiveButton(title, object : StateBinder {
                override fun onClick(which: Int) = listener()
            })

        fun setTrailingVisible(visible: Boolean) = self().also { it.controllerBuilder.setCancelableOnOutsideTouch(visible) }

        /**
         * Stored as the controller builder's more text and callback. build does not copy these
         * into the fragment, so they reach the sheet only through applyTo on the presenter.
         */
        fun setNegativeButton(title: CharSequence, listener: StateBinder?) = self().also {
            it.controllerBuilder.setMoreText(title)
            it.controllerBuilder.setMoreCallback(listener)
        }

        fun setNegativeButtonRes(title: Int, listener: StateBinder) =
            setNegativeButton(context.getString(title), listener)

        fun setSubtitle(subtitle: CharSequence) = self().also { it.controllerBuilder.setSubtitle(subtitle) }

        /**
         * adjustedKeyboard is forwarded through setAdjustForInsets, and horizontalPadding through
         * setHorizontalContentPadding. The ItemAdapter overload below forwards them the same way.
         */
        fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>, horizontalPadding: Boolean = false, adjustedKeyboard: Boolean = false) = self().also {
            it.controllerBuilder.setAdapter(adapter)
            it.controllerBuilder.setHorizontalContentPadding(horizontalPadding)
            it.controllerBuilder.setAdjustForInsets(adjustedKeyboard)
        }

        fun <Item> setAdapter(itemAdapter: ItemAdapter<Item>, horizontalPadding: Boolean = false, adjustedKeyboard: Boolean = false) = self().also {
            it.controllerBuilder.setAdapter(itemAdapter)
            it.controllerBuilder.setHorizontalContentPadding(horizontalPadding)
            it.controllerBuilder.setAdjustForInsets(adjustedKeyboard)
        }

        fun setView(view: View, matchParentHeight: Boolean = false) = self().also {
            it.controllerBuilder.setCustomView(view)
            it.controllerBuilder.setMatchCustomViewHeight(matchParentHeight)
        }

        /**
         * Stored as skip-on-show. build reads it back into skipCollapsed, which the full-screen
         * dialog receives through setSkipCollapsed.
         */
        fun setSkipCollapsed(skipCollapsed: Boolean) = self().also {
            it.controllerBuilder.setSkipOnShow(skipCollapsed)
        }

        fun setSubtitleRes(subtitle: Int) = setSubtitle(context.getString(subtitle))

        /**
         * setSubtitle2 and setSubtitleRes2 store into the controller builder's title. build copies
         * a non-blank title into bt.title, which becomes the full-screen toolbar title.
         * setSubtitle goes to subtitle instead.
         */
        fun setSubtitle2(subtitle: CharSequence?) = self().also { it.controllerBuilder.setTitle(subtitle) }

        /**
         * build copies the full-screen flag into isFullScreen, which makes onCreateDialog create a
         * ModalBottomSheetDialog.
         */
        fun setFullScreen() = self().also { it.controllerBuilder.setFullScreenEnabled(true) }

        fun setHideDragHandle() = self().also { it.controllerBuilder.setHideDragHandle(true) }

        /**
         * These setters store under differently named controller-builder fields that build reads
         * back. setFitToContents goes through hideOnBackPressed, setAnimated through dimBehind and
         * setDraggable through hasDivider. setHeaderHeight goes through contentPadding,
         * setHeaderPadding through extraTopMargin and setBottomPadding through titleMarginTop.
         * Changing either side means changing the matching line in build.
         */
        fun setFitToContents(fitToContents: Boolean) = self().also { it.controllerBuilder.setHideOnBackPressed(fitToContents)}

        fun setAnimated(animated: Boolean) = self().also { it.controllerBuilder.setDimBehind(animated) }

        fun setDraggable(draggable: Boolean) = self().also { it.controllerBuilder.setHasDivider(draggable) }

        fun setHeaderHeight(headerHeight: Int) = self().also { it.controllerBuilder.setContentPadding(headerHeight) }

        fun setHeaderPadding(headerPadding: Int) = self().also { it.controllerBuilder.setExtraTopMargin(headerPadding) }

        fun setBottomPadding(bottomPadding: Int) = self().also { it.controllerBuilder.setTitleMarginTop(bottomPadding) }

        fun setHalfExpanded() = self().also { it.controllerBuilder.setFullScreen(true) }

        fun setSubtitleRes2(subtitle: Int) = self().also { it.controllerBuilder.setTitle(it.context.getString(subtitle)) }

        fun setCollapsible(collapsible: Boolean) = self().also { it.controllerBuilder.setWrapContentInScrollView(collapsible) }

        /**
         * The theme id is stored as bottomSheetMaxHeight, which build copies into themeRes. A
         * value other than -1 wraps initialContext, not the current context, so repeated calls
         * replace the theme instead of stacking it. A value of -1 keeps any earlier theme.
         */
        fun setThemeRes(themeRes: Int) = self().also { builder ->
            builder.controllerBuilder.setBottomSheetMaxHeight(themeRes)

            if (themeRes != -1) {
                builder.context = ContextThemeWrapper(builder.initialContext, themeRes)
            }
        }

        fun setHeaderSticky(sticky: Boolean) = self().also { it.controllerBuilder.setHeaderSticky(sticky) }

        /**
         * Stored as marginTop, which build copies into maxPeekHeight.
         */
        fun setMaxPeekHeight(i: Int) = self().also { it.controllerBuilder.setMarginTop(i) }

        fun setTitleAllCaps() = self().also { it.controllerBuilder.setTitleAllCaps(true) }

        /**
         * Also sets the secondary text to null, which build copies into footerText, so footer text
         * set earlier is dropped. The content description is forwarded only when non-null.
         */
        fun setEndDrawable(drawable: Drawable?, contentDescription: CharSequence? = null) = self().also { b ->
            b.controllerBuilder.setEndIconDrawable(drawable)
            b.controllerBuilder.setSecondaryText(null)
            contentDescription?.also { b.controllerBuilder.setEndIconDescription(it) }
        }

        fun setEndIconRes(drawable: Int) = self().also { b ->
            b.controllerBuilder.setEndIconDrawable(b.context.getDrawableCompat2(drawable))
            // Clears the secondary text just as setEndDrawable does.
            b.controllerBuilder.setSecondaryText(null)
        }

        /**
         * Stored as onSecondaryAction, which build copies into footerClickListener for the
         * full-screen footer.
         */
        fun setFooterClickListener(listener: Function1<View, Unit>) =
            self().also { it.controllerBuilder.setOnSecondaryAction(listener) }

        fun setSnapStrategy(strategy: ContentSnapStrategy) = self().also { it.controllerBuilder.setBottomSheetCallback(strategy) }

        /**
         * Turns on full-screen mode and installs a snap strategy. The default creates a new
         * MinHeightSheetStrategy on each call.
         */
        fun fullScreen(contentSnapStrategy: ContentSnapStrategy = MinHeightSheetStrategy()) =
            self().also {
                it.controllerBuilder.setFullScreenEnabled(true)
                it.controllerBuilder.setBottomSheetCallback(contentSnapStrategy)
            }

        /**
         * The as cast throws unless the builder's context leads to a FragmentActivity.
         */
        fun show(tag: String? = null): BottomSheet {
            val fragmentActivity = context.findActivity() as FragmentActivity
            val manager = fragmentActivity.supportFragmentManager
            return show(manager, tag)
        }

        fun show(manager: FragmentManager, tag: String?): BottomSheet {
            // An existing sheet with this tag is returned instead of building a new one. A failed
            // show is only logged, and the unshown sheet is still returned.
            val bottomSheet = findByTag(manager, tag, BottomSheet::class.java)
                ?: build().also {
                    try {
                        // A null tag falls back to TAG, the same default findByTag uses, so a
                        // later show with a null tag finds this sheet.
                        it.show(manager, tag ?: BottomSheet.TAG)
                    } catch (ex: IllegalStateException) {
                        Log.e(BottomSheet.TAG, ex.toString())
                    }
                }

            return bottomSheet
        }

        /**
         * Each call creates a new fragment. applyTo runs first, which also creates the lazy
         * presenter, and the field copies follow. Because controllerBuilder is reused, repeated
         * builds share the same settings.
         */
        fun build(): T = createDialog().also { bt ->

            controllerBuilder.applyTo(bt.presenter)

            bt.cancelListener = controllerBuilder.cancelListener
            bt.keyListener = controllerBuilder.keyListener
            bt.isFullScreen = controllerBuilder.isFullScreen
            bt.footerView = controllerBuilder.removableView
            bt.navIconRes = controllerBuilder.iconRes
            bt.cancelOnTouchOutside = controllerBuilder.isCancelableOnOutsideTouch
            bt.draggable = controllerBuilder.isHasDivider
            // The title is copied only when non-blank, but the subtitle only when non-empty. A
            // subtitle of "  " is therefore kept, while a title of "  " is dropped.
            controllerBuilder.title?.also { if (it.isNotBlank()) bt.title = controllerBuilder.title }
            bt.titleResId = controllerBuilder.titleAppearance
            controllerBuilder.subtitle?.also { if (it.isNotEmpty()) bt.subtitle = controllerBuilder.subtitle }
            bt.titleCenter = controllerBuilder.isSkipInit
            bt.hideDragHandle = controllerBuilder.isHideDragHandle
            bt.themeRes = controllerBuilder.bottomSheetMaxHeight
            bt.dimAmount = controllerBuilder.dimAmount
            bt.halfExpandedAllowed = controllerBuilder.isCancelable
            bt.stateCallback = controllerBuilder.bottomSheetBehaviorCallback
            bt.adjustForKeyboard = controllerBuilder.isFullScreenLayout
            bt.headerHeight = controllerBuilder.contentPadding
            bt.headerPadding = controllerBuilder.extraTopMargin
            bt.bottomPadding = controllerBuilder.titleMarginTop
            bt.background = controllerBuilder.rootBackground
            bt.icon = controllerBuilder.endIconDrawable
            bt.iconLabel = controllerBuilder.endIconDescription
            bt.footerText = controllerBuilder.secondaryText
            bt.contentClickListener = controllerBuilder.iconClickListener
            bt.footerClickListener = controllerBuilder.onSecondaryAction
            bt.dismissListener = controllerBuilder.dismissListener
            bt.snapStrategy = controllerBuilder.bottomSheetCallback
            bt.insetsListener = controllerBuilder.insetsListener
            // Keeps a listener that the fragment already has, for example one set by a subclass in
            // its constructor.
            if (bt.getListener() == null) bt.setListener(controllerBuilder.bottomSheetStateListener)
            bt.isCancelable = controllerBuilder.isScrollableByDefault
            bt.animated = controllerBuilder.isDimBehind
            bt.roundedCorners = controllerBuilder.isDismissOnButtonClick
            bt.fitToContents = controllerBuilder.isHideOnBackPressed
            bt.shadowEnabled = controllerBuilder.isShowBackground
            bt.titleAppearance = controllerBuilder.titleTextAppearance
            bt.expandedOffset = controllerBuilder.marginBottom
            bt.maxPeekHeight = controllerBuilder.marginTop
            bt.minHeight = controllerBuilder.contentWidth
            bt.shadowColor = controllerBuilder.contentHeight
            bt.animationStyle = controllerBuilder.photoMinSize
            bt.expandOnShow = controllerBuilder.isDismissOnBackPress()
            bt.isSwipeable = controllerBuilder.isDismissOnSwipe()
            bt.skipAnimation = controllerBuilder.isHorizontalPadding()
            bt.skipCollapsed = controllerBuilder.isSkipOnShow()

            // Buttons and the header view are copied only for full-screen sheets. Card sheets get
            // them only through the presenter. A button also needs a non-null callback:
            // setPositiveButton("OK", null) leaves positiveText null.
            if (controllerBuilder.isFullScreen) {
                if (controllerBuilder.positiveText?.isNotBlank() == true) {
                    controllerBuilder.positiveCallback?.also {
                        bt.positiveText = controllerBuilder.positiveText
                        bt.positiveListener = controllerBuilder.positiveCallback
                    }
                }

                if (controllerBuilder.negativeText?.isNotBlank() == true) {
                    controllerBuilder.negativeCallback?.also {
                        bt.negativeText = controllerBuilder.negativeText
                        bt.negativeListener = controllerBuilder.negativeCallback
                    }
                }

                controllerBuilder.customBottomView?.also {
                    bt.headerView = controllerBuilder.customBottomView
                }
            }
        }
    }

    /**
     * Concrete builder for a plain BottomSheet. Subclasses override createDialog to build their
     * own sheet type, while self stays final.
     */
    open class Builder constructor(
        context: Context,
        visibilityListener: DismissTrackingDialogFragment.VisibilityListener? = null
    ) : BaseBuilder<Builder, BottomSheet>(context, visibilityListener) {
        final override fun self(): Builder = this
        override fun createDialog(): BottomSheet = BottomSheet()
    }
}
