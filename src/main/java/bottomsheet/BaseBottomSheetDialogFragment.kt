/*
 * Hosts a bottom sheet dialog that shows a layout chosen by a subclass, opens it expanded, limits
 * its width and centres it, and cancels it when the sheet is hidden or, for full-height sheets,
 * collapsed. onCreateDialog builds one SheetStateCallback per dialog and stores it. The show
 * listener attaches that callback to the sheet's behavior and lays the sheet out, and onDismiss
 * removes it again. A configuration change reapplies the same layout step after a short delay.
 * getContext returns the context wrapped in onAttach, so it is null before attach and after
 * detach.
 */
package bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import device.dp
import device.isLight
import widget.withAppTheme

/**
 * Upper bound on the sheet width, taken through .dp and compared with the coordinator width in
 * applyBottomSheetLayout.
 */
private const val DIALOG_MAX_WIDTH = 480

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    init {
        // Retaining the instance keeps dialogContext and bottomSheetCallback on the same object
        // across configuration changes.
        setRetainInstance(true)
    }

    /**
     * Set in onAttach from wrapContext, cleared in onDetach, and returned by getContext.
     */
    private var dialogContext: Context? = null
    /**
     * Callback for the current dialog, kept so that onDismiss can remove exactly the one it added.
     */
    private var bottomSheetCallback: BottomSheetCallback? = null

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**
     * Reads the coordinator's current width and height, so it only gives a useful result after the
     * coordinator has been laid out.
     */
    private fun applyBottomSheetLayout(sheet: View) {
        val params = sheet.layoutParams as CoordinatorLayout.LayoutParams
        val coordinator = sheet.parent as ViewGroup
        val column = minOf(coordinator.width, DIALOG_MAX_WIDTH.dp)

        // Measuring with AT_MOST lets the content report a width below the column, and that
        // measuredWidth becomes the layout width.
        sheet.measure(
            MeasureSpec.makeMeasureSpec(column, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(coordinator.height, MeasureSpec.AT_MOST)
        )

        params.height = sheetHeight
        params.width = sheet.measuredWidth
        params.gravity = Gravity.LEFT

        // The sheet is pinned to the left edge and shifted by half the spare width to centre it; a 2000 px
        // coordinator and 960 px sheet give dx = 520.
        val dx = (coordinator.width - params.width) / 2f
        sheet.translationX = dx
        sheet.layoutParams = params
    }

    /**
     * Runs from the show listener once the dialog's views exist, and returns without changes if
     * design_bottom_sheet is not found.
     */
    private fun onDialogShown(
        callback: BottomSheetCallback,
        fragment: BaseBottomSheetDialogFragment,
        dialog: DialogInterface
    ) {
        val sheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            ?: return

        BottomSheetBehavior.from(sheet).apply {
            addBottomSheetCallback(callback)
            // A full-height sheet gets no peek height, and SheetStateCallback cancels the dialog
            // when such a sheet collapses.
            if (fragment.sheetHeight == MATCH_PARENT) {
                peekHeight = 0
            }
            // Requests the expanded state so the sheet does not open at its peek height.
            state = STATE_EXPANDED
        }

        fragment.applyBottomSheetLayout(sheet)
    }

    private fun relayoutBottomSheet(fragment: BaseBottomSheetDialogFragment, sheet: View) {
        fragment.applyBottomSheetLayout(sheet)
    }

    @CallSuper
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val sheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            ?: return

        val behavior = BottomSheetBehavior.from(sheet)

        // The field is cleared after removal so that the next onCreateDialog can store a fresh
        // callback.
        bottomSheetCallback?.let { behavior.removeBottomSheetCallback(it) }
        bottomSheetCallback = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Returns early when there is no dialog or when it is not a BottomSheetDialog.
        val sheet = (dialog as? BottomSheetDialog)
            ?.findViewById<View>(R.id.design_bottom_sheet)
            ?: return

        // The sheet layout is reapplied 100 ms after the coordinator layout request, using
        // whatever size the coordinator has by then.
        sheet.parent.requestLayout()
        sheet.postDelayed({ relayoutBottomSheet(this, sheet) }, 100L)
    }

    @CallSuper
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Each new dialog gets its own callback, bound to the dialog it was created with.
        val callback = SheetStateCallback(this, dialog)
        bottomSheetCallback = callback

        // The listener carries the same callback that was stored above, so the one attached on
        // show is the one onDismiss removes.
        dialog.setOnShowListener { dialog -> onDialogShown(callback, this, dialog) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        dialog?.window?.setBackgroundDrawable(null)
        // attachToRoot is false because the fragment returns the view and does not add it itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    @CallSuper
    override fun onDetach() {
        dialogContext = null
        super.onDetach()
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // From here on, getContext returns this wrapped context and not the host context.
        dialogContext = wrapContext(context)
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog ?: return
        val window = dialog.window ?: return

        val isLightNav = window.navigationBarColor.isLight
        // Use dark navigation bar icons when the navigation bar color is light.
        if (SDK_INT >= VERSION_CODES.O) {
            val decorView = window.decorView
            val flags = decorView.systemUiVisibility
            // Sets or clears only the light navigation bar bit and leaves the other visibility
            // flags as they were.
            decorView.systemUiVisibility = if (isLightNav) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }
    }

    /**
     * Returns the context this fragment exposes through [getContext].
     *
     * Override to provide a different context.
     */
    protected open fun wrapContext(context: Context): Context = context.withAppTheme()

    /**
     * Callback invoked the first time the bottom sheet reaches the expanded state.
     *
     * Override to perform actions when the sheet is fully expanded.
     */
    protected open fun onSheetExpanded() {}

    /**
     * Desired height of the bottom sheet in pixels.
     *
     * Override to provide a fixed height or use [MATCH_PARENT] for full height.
     */
    protected open val sheetHeight: Int get() = WRAP_CONTENT

    /**
     * Returns the context created in [wrapContext] while attached.
     */
    override fun getContext(): Context? {
        return dialogContext
    }

    /**
     * Holds the dialog it was created with, so it cancels that dialog and not any later one.
     */
    class SheetStateCallback(
        private val fragment: BaseBottomSheetDialogFragment,
        private val dialog: DialogInterface
    ) : BottomSheetCallback() {

        /**
         * Keeps onSheetExpanded from running again when the sheet later returns to STATE_EXPANDED.
         */
        private var expandedNotified = false

        override fun onSlide(sheet: View, offset: Float) {
            // No-op.
        }

        override fun onStateChanged(sheet: View, newState: Int) {
            // && binds tighter than ||, so this reads as hidden, or collapsed while sheetHeight is
            // MATCH_PARENT; a WRAP_CONTENT sheet that collapses stays open.
            if (newState == STATE_HIDDEN || newState == STATE_COLLAPSED && fragment.sheetHeight == MATCH_PARENT) {
                dialog.cancel()
            } else if (newState == STATE_EXPANDED && !expandedNotified) {
                expandedNotified = true
                fragment.onSheetExpanded()
            }
        }
    }

}
