/*
 * Builds the view tree of a card sheet from a settings object and keeps the views it makes.
 * BottomSheet.Builder fills a Builder, and applyTo installs it as this controller's settings.
 * createView then reads the settings in a fixed order into a vertical LinearLayout: image, title,
 * subtitle, message, one body view, then up to three buttons. Each button passes its
 * DialogInterface button constant to its callback and then dismisses the owning sheet.
 * onDialogShown and onDismissed pass lifecycle events on to the settings, and release clears the
 * kept view references.
 */
package app.bottomsheet2

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bottomsheet.BottomSheet
import app.bottomsheet.DismissTrackingDialogFragment
import com.vk.core.ui.bottomsheet.internal.ContentSnapStrategy
import com.vk.core.ui.bottomsheet.internal.ModalBottomSheetBehavior
import device.DimensionUtils
import listeners.IdentityState
import listeners.SilentAuthConnector
import listeners.StateBinder
import photo.PhotoRequest
import scroll.ScrollMode

/**
 * The content of a card sheet: icon or photo, title, subtitle, message, a custom view or a list,
 * and up to three buttons. BottomSheet.Builder collects the settings in a [Builder], which hands
 * them to the controller of the sheet it builds.
 */
class BottomSheetController(private val sheet: BottomSheet) {

    /**
     * Until Builder.applyTo replaces it, this is a default Builder. With those defaults,
     * createView yields only an empty padded layout inside a FrameLayout.
     */
    private var settings = Builder()
    /**
     * Set only through setCustomView. In createView this view takes precedence over
     * Builder.customView. A custom body goes into a ScrollView only when this controller's wrap
     * flag and the Builder's wrap flag are both true.
     */
    private var contentView: View? = null
    /**
     * ORed with Builder.matchCustomViewHeight. The result sets the body's height whether the body
     * is a custom view or the list.
     */
    private var matchParentHeight = false
    private var wrapContentInScrollView = true

    /**
     * Assigned only when createView adds a non-blank title. A later createView without a title
     * leaves the earlier value here until release clears it.
     */
    var titleView: TextView? = null
        private set

    /**
     * The inner LinearLayout from the last createView call, not the FrameLayout wrapper that
     * createView returns.
     */
    private var root: View? = null

    /**
     * Takes effect only if called before createView, because createView reads these fields while
     * it builds the body.
     */
    fun setCustomView(contentView: View, matchParentHeight: Boolean, wrapContentInScrollView: Boolean) {
        this.contentView = contentView
        this.matchParentHeight = matchParentHeight
        this.wrapContentInScrollView = wrapContentInScrollView
    }

    /**
     * requireNotNull throws IllegalArgumentException for a null context. Every call builds new
     * views, and the same Builder is read each time.
     */
    fun createView(context: Context?): View {
        val ctx = requireNotNull(context)
        val s = settings
        // The DimensionUtils.dp(16) value is used for all four sides of the layout and for the
        // list's left and right padding.
        val padding = DimensionUtils.dp(16)
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            s.rootBackground?.let { background = it }
        }
        val iconView = ImageView(ctx)
        // A photo wins over the icon drawable. When photoProvider is set, iconDrawable and
        // iconClickListener are ignored. When neither is set, the ImageView created above is never
        // added.
        if (s.photoProvider != null) {
            s.photoProvider?.loadInto(iconView)
            if (s.photoCenterCrop) iconView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The photo listener takes no argument, so it is wrapped in a click lambda. The icon
            // listener below takes the View and is passed directly.
            s.photoClickListener?.let { listener -> iconView.setOnClickListener { listener() } }
            layout.addView(iconView)
        } else if (s.iconDrawable != null) {
            iconView.setImageDrawable(s.iconDrawable)
            s.iconClickListener?.let { listener -> iconView.setOnClickListener(listener) }
            layout.addView(iconView)
        }
        // isNotBlank skips a title that is empty or only whitespace, such as " ". The subtitle
        // below uses isNotEmpty, so a subtitle of " " is still shown.
        s.title?.takeIf { it.isNotBlank() }?.let { text ->
            titleView = TextView(ctx).apply {
                this.text = text
                isAllCaps = s.titleAllCaps
            }
            layout.addView(titleView)
        }
        s.subtitle?.takeIf { it.isNotEmpty() }?.let { layout.addView(TextView(ctx).apply { this.text = it }) }
        // The message is added whenever it is non-null, even when empty. A messageMaxLines above
        // zero caps the lines and ends with an ellipsis; the default of -1 leaves the count
        // unlimited.
        s.message?.let { text ->
            layout.addView(TextView(ctx).apply {
                this.text = text
                gravity = s.messageGravity
                if (s.messageMaxLines > 0) {
                    maxLines = s.messageMaxLines
                    ellipsize = TextUtils.TruncateAt.END
                }
            })
        }
        // The controller's own contentView beats Builder.customView when both are set.
        val content = contentView ?: s.customView
        // The list is built whenever an adapter is set. It becomes the body only when neither
        // custom view is present.
        val list = s.adapter?.let { adapter ->
            RecyclerView(ctx).apply {
                layoutManager = LinearLayoutManager(ctx)
                this.adapter = adapter
                // Only the left and right sides get padding; top and bottom stay 0.
                if (s.horizontalContentPadding) setPadding(padding, 0, padding, 0)
                s.scrollStateListener?.let { listener ->
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            // Runs on every onScrolled event and reports the list's current scroll
                            // mode, not the scroll delta.
                            listener(scrollModeOf(recyclerView))
                        }
                    })
                }
            }
        }
        (content ?: list)?.let { body ->
            val height = if (matchParentHeight || s.matchCustomViewHeight) {
                // For example, setCustomView(v, true, …) makes a list body fill the height too,
                // because this test does not check which body was chosen.
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // The identity check limits wrapping to a custom view; a list body never matches
            // content. For example, setCustomView(v, false, true) with the Builder's default true
            // puts v in a new ScrollView.
            val wrapped = if (body === content && wrapContentInScrollView && s.wrapContentInScrollView) {
                ScrollView(ctx).apply { addView(body) }
            } else {
                body
            }
            (wrapped.parent as? ViewGroup)?.removeView(wrapped)
            // The body's width is always MATCH_PARENT; only its height varies.
            layout.addView(wrapped, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        }
        // Buttons are added in a fixed order: positive, negative, more. Each is added only when
        // its text is not blank. The positive drawable is applied before the resource, so when
        // both are set the resource's background is the one that stays.
        addButton(layout, s.positiveText, s.positiveCallback, DialogInterface.BUTTON_POSITIVE)?.let { button ->
            s.positiveBackground?.let { button.background = it }
            s.positiveBackgroundRes?.let { button.setBackgroundResource(it) }
        }
        addButton(layout, s.negativeText, s.negativeCallback, DialogInterface.BUTTON_NEGATIVE)
        addButton(layout, s.moreText, s.moreCallback, DialogInterface.BUTTON_NEUTRAL)
        // The insets listener is set on the inner layout, not on the FrameLayout that is returned.
        s.insetsListener?.let { ViewCompat.setOnApplyWindowInsetsListener(layout, it) }
        // Runs last on the finished layout, so the initializer sees every child and can override
        // anything set above.
        s.rootInitializer?.invoke(layout)
        root = layout
        // The caller gets a FrameLayout wrapper, while root keeps the inner layout.
        return FrameLayout(ctx).apply { addView(layout) }
    }

    /**
     * Returns null and adds nothing for null, empty or blank text. A click first calls the
     * callback with which, then always dismisses the sheet, with or without a callback.
     */
    private fun addButton(layout: LinearLayout, text: CharSequence?, callback: StateBinder?, which: Int): Button? {
        if (text.isNullOrBlank()) return null
        return Button(layout.context).also { button ->
            button.text = text
            button.setOnClickListener {
                callback?.onClick(which)
                sheet.dismissSheet()
            }
            layout.addView(button)
        }
    }

    /**
     * canScrollVertically(-1) tests for content above and canScrollVertically(1) for content
     * below. A list that can scroll neither way falls to the else branch and reports
     * CAN_SCROLL_BOTTOM.
     */
    private fun scrollModeOf(recyclerView: RecyclerView): ScrollMode {
        val up = recyclerView.canScrollVertically(-1)
        val down = recyclerView.canScrollVertically(1)
        return when {
            up && down -> ScrollMode.CAN_SCROLL_BOTH
            up -> ScrollMode.CAN_SCROLL_TOP
            else -> ScrollMode.CAN_SCROLL_BOTTOM
        }
    }

    fun onDialogShown(bottomSheet: BottomSheet) {
        // Does nothing when no bottomSheetListener has been set.
        settings.bottomSheetListener?.onShow(bottomSheet)
    }

    fun onDismissed() {
        // After this, dismissListener reads null from these settings, so later readers find no
        // listener.
        settings.clearDismissListener()
    }

    fun release() {
        // Only the view references are dropped. The settings and contentView remain, so createView
        // can be called again.
        root = null
        titleView = null
    }

    /**
     * The settings of a sheet as BottomSheet.Builder sets them; BottomSheet's build() reads those
     * the sheet itself needs.
     */
    class Builder {
        /**
         * Properties with private setters are changed only through the set… methods below. The
         * internal ones can also be assigned directly from inside the module.
         */
        var bottomSheetStateListener: DismissTrackingDialogFragment.VisibilityListener? = null
            private set
        var cancelListener: IdentityState? = null
            private set
        var dismissListener: DialogInterface.OnDismissListener? = null
            private set
        var insetsListener: OnApplyWindowInsetsListener? = null
            private set
        internal var bottomSheetListener: SilentAuthConnector? = null
        var iconClickListener: ((View) -> Unit)? = null
            private set
        internal var rootInitializer: ((View) -> Unit)? = null
        internal var scrollStateListener: ((ScrollMode) -> Unit)? = null
        internal var iconDrawable: Drawable? = null
        internal var photoProvider: PhotoRequest? = null
        internal var photoCenterCrop = false
        internal var photoClickListener: (() -> Unit)? = null
        internal var message: CharSequence? = null
        /**
         * createView applies a line cap only when this is above zero, so the default of -1 means
         * no cap.
         */
        internal var messageMaxLines = -1
        internal var messageGravity = 1
        var title: CharSequence? = null
            private set
        var subtitle: CharSequence? = null
            private set
        internal var titleAllCaps = false
        var positiveText: CharSequence? = null
            private set
        var positiveCallback: StateBinder? = null
            private set
        internal var positiveBackground: Drawable? = null
        internal var positiveBackgroundRes: Int? = null
        var negativeText: CharSequence? = null
            private set
        var negativeCallback: StateBinder? = null
            private set
        internal var moreText: CharSequence? = null
        internal var moreCallback: StateBinder? = null
        internal var adapter: RecyclerView.Adapter<*>? = null
        internal var horizontalContentPadding = false
        internal var adjustForInsets = false
        internal var customView: View? = null
        internal var matchCustomViewHeight = false
        /**
         * Matters only together with the controller's own wrapContentInScrollView; both must be
         * true.
         */
        internal var wrapContentInScrollView = true
        internal var headerSticky = false
        var endIconDrawable: Drawable? = null
            private set
        var endIconDescription: CharSequence? = null
            private set
        var secondaryText: CharSequence? = null
            private set
        var onSecondaryAction: ((View) -> Unit)? = null
            private set
        var bottomSheetCallback: ContentSnapStrategy? = null
            private set

        /** Whether the sheet is a full-screen modal sheet rather than a card. */
        var isFullScreen = false
            private set
        var isCancelableOnOutsideTouch = true
            private set
        var isHideDragHandle = false
            private set
        /**
         * Private; it can be read only through isSkipOnShow().
         */
        private var skipOnShow = false

        /** Sheet cancelable (back key, outside touch). */
        var isScrollableByDefault = true
            private set
        /** Sheet animated. */
        var isDimBehind = true
            private set
        /** Sheet height fits its content. */
        var isHideOnBackPressed = false
            private set
        /** Sheet draggable. */
        var isHasDivider = true
            private set
        var contentPadding = -1
            private set
        var extraTopMargin = -1
            private set
        /** Bottom padding of the full-screen sheet. */
        var titleMarginTop = 0
            private set
        /** Largest peek height of the full-screen sheet. */
        var marginTop = -1
            private set
        /** Theme of the sheet, -1 for none. */
        var bottomSheetMaxHeight = -1
            private set

        // Read by build() though no builder setter reaches them: they keep their defaults.
        val keyListener: DialogInterface.OnKeyListener? = null
        val removableView: View? = null
        val iconRes: Int? = null
        val titleAppearance: Int? = null
        val titleTextAppearance: Int? = null
        val isSkipInit = false
        val dimAmount = -1f
        val isCancelable = true
        val bottomSheetBehaviorCallback: ModalBottomSheetBehavior.StateCallback? = null
        val isFullScreenLayout = false
        val rootBackground: Drawable? = null
        val isShowBackground = true
        val isDismissOnButtonClick = true
        val marginBottom = -1
        val contentWidth = -1
        val contentHeight = -1
        val photoMinSize = 0
        val customBottomView: View? = null

        /**
         * Fixed answers that no setter changes.
         */
        fun isDismissOnBackPress() = false
        fun isDismissOnSwipe() = false
        fun isHorizontalPadding() = false
        fun isSkipOnShow() = skipOnShow

        fun setBottomSheetStateListener(listener: DismissTrackingDialogFragment.VisibilityListener?) { bottomSheetStateListener = listener }
        fun setScrollableByDefault(value: Boolean) { isScrollableByDefault = value }
        fun setIconDrawable(drawable: Drawable?) { iconDrawable = drawable }
        fun setMessage(text: CharSequence?) { message = text }
        fun setMessageMaxLines(maxLines: Int) { messageMaxLines = maxLines }
        fun setMessageGravity(gravity: Int) { messageGravity = gravity }
        fun setNegativeText(text: CharSequence) { negativeText = text }
        fun setNegativeCallback(callback: StateBinder?) { negativeCallback = callback }
        fun setInsetsListener(listener: OnApplyWindowInsetsListener) { insetsListener = listener }
        fun setCancelListener(listener: IdentityState) { cancelListener = listener }
        fun setDismissListener(listener: DialogInterface.OnDismissListener) { dismissListener = listener }
        /**
         * BottomSheetController.onDismissed calls this.
         */
        fun clearDismissListener() { dismissListener = null }
        fun setBottomSheetListener(listener: SilentAuthConnector) { bottomSheetListener = listener }
        fun setIconClickListener(listener: (View) -> Unit) { iconClickListener = listener }
        fun setRootInitializer(initializer: (View) -> Unit) { rootInitializer = initializer }
        fun setScrollStateListener(listener: (ScrollMode) -> Unit) { scrollStateListener = listener }
        fun setPhotoProvider(photo: PhotoRequest) { photoProvider = photo }
        fun setPhotoCenterCrop(centerCrop: Boolean) { photoCenterCrop = centerCrop }
        fun setPhotoClickListener(listener: (() -> Unit)?) { photoClickListener = listener }
        fun setPositiveText(text: CharSequence) { positiveText = text }
        fun setPositiveCallback(callback: StateBinder?) { positiveCallback = callback }
        fun setPositiveBackground(drawable: Drawable?) { positiveBackground = drawable }
        fun setPositiveBackgroundRes(res: Int?) { positiveBackgroundRes = res }
        fun setCancelableOnOutsideTouch(value: Boolean) { isCancelableOnOutsideTouch = value }
        fun setMoreText(text: CharSequence) { moreText = text }
        fun setMoreCallback(callback: StateBinder?) { moreCallback = callback }
        fun setSubtitle(text: CharSequence) { subtitle = text }
        fun setAdapter(adapter: RecyclerView.Adapter<*>) { this.adapter = adapter }
        fun setHorizontalContentPadding(value: Boolean) { horizontalContentPadding = value }
        fun setAdjustForInsets(value: Boolean) { adjustForInsets = value }
        fun setCustomView(view: View) { customView = view }
        fun setMatchCustomViewHeight(value: Boolean) { matchCustomViewHeight = value }
        fun setSkipOnShow(value: Boolean) { skipOnShow = value }
        fun setTitle(text: CharSequence?) { title = text }
        /**
         * setFullScreenEnabled and setFullScreen write the same flag, so the last call of either
         * wins.
         */
        fun setFullScreenEnabled(value: Boolean) { isFullScreen = value }
        fun setFullScreen(value: Boolean) { isFullScreen = value }
        fun setHideDragHandle(value: Boolean) { isHideDragHandle = value }
        fun setHideOnBackPressed(value: Boolean) { isHideOnBackPressed = value }
        fun setDimBehind(value: Boolean) { isDimBehind = value }
        fun setHasDivider(value: Boolean) { isHasDivider = value }
        fun setContentPadding(value: Int) { contentPadding = value }
        fun setExtraTopMargin(value: Int) { extraTopMargin = value }
        fun setTitleMarginTop(value: Int) { titleMarginTop = value }
        fun setMarginTop(value: Int) { marginTop = value }
        fun setWrapContentInScrollView(value: Boolean) { wrapContentInScrollView = value }
        fun setBottomSheetMaxHeight(value: Int) { bottomSheetMaxHeight = value }
        fun setHeaderSticky(value: Boolean) { headerSticky = value }
        fun setTitleAllCaps(value: Boolean) { titleAllCaps = value }
        fun setEndIconDrawable(drawable: Drawable?) { endIconDrawable = drawable }
        fun setSecondaryText(text: CharSequence?) { secondaryText = text }
        fun setEndIconDescription(text: CharSequence) { endIconDescription = text }
        fun setOnSecondaryAction(action: (View) -> Unit) { onSecondaryAction = action }
        fun setBottomSheetCallback(strategy: ContentSnapStrategy) { bottomSheetCallback = strategy }

        /** Hands the settings to the controller of a built sheet. */
        fun applyTo(controller: BottomSheetController) {
            // The controller keeps this Builder itself, not a copy, so later setter calls still
            // change what a later createView reads.
            controller.settings = this
        }
    }
}
