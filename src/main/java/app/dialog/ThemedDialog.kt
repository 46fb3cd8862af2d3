/*
 * Builds and shows AlertDialogs with a shared theme, a custom background and a width cap.
 * ThemedDialogBuilder records state as its setters run (whether list items or buttons exist, the
 * custom view, cancelable and the dismiss listener) instead of handing all of it to the platform
 * builder at once. create() adds the cancelable flag and background to the platform dialog. show()
 * then checks the host activity, shows the dialog, puts the custom view into customPanel, adjusts
 * button padding, opens the keyboard for EditText children and caps the width after the first
 * layout. Only show() applies the stored view and dismiss listener, so a dialog from create()
 * alone has neither.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.appcompat.app.AlertDialog
import device.dpToPx
import device.screenWidth
import app.ui.ThemeDrawables.createBackground
import app.ext.doOnDestroy
import app.ext.findActivity
import app.ext.onGlobalLayoutOnce
import res.IdRes
import res.LayoutRes
import res.StyleRes
import views.updatePaddings

open class ThemedDialog protected constructor(context: Context) : AlertDialog(context, 0) {
    /**
     * show() reads these margins and this width: smallMargin and largeMargin pad the button panel,
     * and maxWidth is both the threshold and the target width.
     */
    protected companion object {
        val defaultTheme = StyleRes.dialogTheme
        val maxWidth = dpToPx(400)
        val smallMargin = dpToPx(8)
        val largeMargin = dpToPx(14)
    }

    /**
     * The chaining overrides return ThemedDialogBuilder so callers can keep using the extra Res
     * setters, and each item or button setter also raises hasItems or hasButtons.
     */
    open class ThemedDialogBuilder : AlertDialog.Builder {
        companion object {
            private val paddingLarge = dpToPx(16)
            private val paddingMedium = dpToPx(10)
            private val paddingSmall = dpToPx(2)
            private var cancelableByDefault = true

            // Lets an EditText in the custom view take focus and keeps the keyboard visible
            fun enableSoftInput(dialog: AlertDialog) {
                // Does nothing when the dialog has no window; clearing both flags lets the window
                // take focus and reach the input method, which typing into the EditText needs.
                val window = dialog.window ?: return
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                )
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }

        private var cancelable = true
        /**
         * show() reads hasItems and hasButtons only to decide the button panel padding.
         */
        private var hasItems = false
        private var hasButtons = false
        /**
         * Set by setView; show() attaches it into customPanel, and it is never passed to the
         * platform builder.
         */
        private var customView: View? = null
        private var customViewId: Int? = null
        private var showListener: DialogInterface.OnShowListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null

        constructor(context: Context) : this(context, defaultTheme)

        constructor(context: Context, themeResId: Int) : super(context, themeResId) {
            // The platform builder always gets LayoutRes.dialogContent as its view, because the
            // setView override below stores views instead of replacing this one.
            super.setView(LayoutRes.dialogContent)
        }

        override fun setCancelable(cancelable: Boolean): ThemedDialogBuilder {
            // Only stored here; create() and show() apply it to the built dialog, so the platform
            // builder keeps its own default.
            this.cancelable = cancelable
            return this
        }

        override fun setItems(
            items: Array<out CharSequence>?,
            listener: DialogInterface.OnClickListener?
        ): ThemedDialogBuilder {
            this.hasItems = true
            super.setItems(items, listener)
            return this
        }

        fun setMessageRes(messageRes: Int): ThemedDialogBuilder {
            super.setMessage(messageRes)
            return this
        }

        override fun setMessage(message: CharSequence?): ThemedDialogBuilder {
            super.setMessage(message)
            return this
        }

        override fun setMultiChoiceItems(
            items: Array<out CharSequence>?,
            checkedItems: BooleanArray?,
            listener: DialogInterface.OnMultiChoiceClickListener?
        ): ThemedDialogBuilder {
            this.hasItems = true
            super.setMultiChoiceItems(items, checkedItems, listener)
            return this
        }

        fun setNegativeButtonRes(textRes: Int, listener: DialogInterface.OnClickListener?): ThemedDialogBuilder {
            this.hasButtons = true
            super.setNegativeButton(textRes, listener)
            return this
        }

        override fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): ThemedDialogBuilder {
            this.hasButtons = true
            super.setNegativeButton(text, listener)
            return this
        }

        override fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): ThemedDialogBuilder {
            this.hasButtons = true
            super.setNeutralButton(text, listener)
            return this
        }

        override fun setOnDismissListener(listener: DialogInterface.OnDismissListener): ThemedDialogBuilder {
            // Stored rather than forwarded; show() installs it, and create() alone leaves the
            // dialog without it.
            this.dismissListener = listener
            return this
        }

        fun setPositiveButtonRes(textRes: Int, listener: DialogInterface.OnClickListener?): ThemedDialogBuilder {
            this.hasButtons = true
            super.setPositiveButton(textRes, listener)
            return this
        }

        override fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): ThemedDialogBuilder {
            this.hasButtons = true
            super.setPositiveButton(text, listener)
            return this
        }

        override fun setSingleChoiceItems(
            adapter: ListAdapter?,
            checkedItem: Int,
            listener: DialogInterface.OnClickListener?
        ): ThemedDialogBuilder {
            this.hasItems = true
            super.setSingleChoiceItems(adapter, checkedItem, listener)
            return this
        }

        override fun setSingleChoiceItems(
            items: Array<out CharSequence>?,
            checkedItem: Int,
            listener: DialogInterface.OnClickListener?
        ): ThemedDialogBuilder {
            this.hasItems = true
            super.setSingleChoiceItems(items, checkedItem, listener)
            return this
        }

        fun setTitleRes(titleRes: Int): ThemedDialogBuilder {
            super.setTitle(titleRes)
            return this
        }

        override fun setTitle(title: CharSequence?): ThemedDialogBuilder {
            super.setTitle(title)
            return this
        }

        override fun setView(view: View): ThemedDialogBuilder {
            customView = view
            return this
        }

        override fun create(): AlertDialog {
            val dialog = super.create()
            dialog.setCancelable(cancelable)
            // The background is built from the context under the builder's theme wrapper when
            // there is one, and otherwise from the builder context itself.
            val baseContext = (context as? ContextThemeWrapper)?.baseContext ?: context
            dialog.window?.setBackgroundDrawable(createBackground(baseContext))
            return dialog
        }

        override fun show(): AlertDialog? {
            val activity = context.findActivity()
            // Returns null and creates nothing when no activity is found or the activity is
            // finishing or destroyed.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return null
            }
            val dialog = create()
            dialog.setOnShowListener(this.showListener)
            dialog.setOnDismissListener(this.dismissListener)
            dialog.setCancelable(this.cancelable)
            activity.doOnDestroy { dialog.dismiss() }
            // This must run before the findViewById calls below: an AlertDialog creates its
            // content views on its first show, so earlier lookups would find nothing.
            dialog.show()
            val customPanel = dialog.findViewById<FrameLayout>(IdRes.customPanel)
            var hasEditText = false
            if (customPanel != null) {
                if (this.customView == null && this.customViewId != null) {
                    // customPanel is passed only to supply layout params; attachToRoot is false
                    // because addView below does the attaching.
                    this.customView = LayoutInflater.from(customPanel.context).inflate(this.customViewId!!, customPanel, false)
                }
                val customView = this.customView
                if (customView != null) {
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    customPanel.addView(customView, ViewGroup.LayoutParams(-1, -2))
                    if (customView is ViewGroup) {
                        // Only direct children are checked, so an EditText nested deeper, or a
                        // custom view that is itself an EditText, leaves hasEditText false and
                        // skips the keyboard setup.
                        for (i in 0 until customView.childCount) {
                            if (customView.getChildAt(i) is EditText) {
                                hasEditText = true
                            }
                        }
                    }
                }
            }
            (dialog.findViewById<ViewGroup>(IdRes.buttonPanel))?.also { buttonPanel ->
                if (!this.hasItems || this.hasItems && this.hasButtons) {
                    // Reached when there are no list items, or when there are items and buttons
                    // too; a list without buttons keeps the panel's default padding.
                    buttonPanel.updatePaddings(top = smallMargin, bottom = largeMargin)
                }
            }

            if (hasEditText) {
                enableSoftInput(dialog)
            }

            // Runs once, after the first layout pass, when the decor view has a real width.
            dialog.window?.decorView?.onGlobalLayoutOnce {
                val decorWidth = dialog.window?.decorView?.width ?: 0
                // The width stays as it is when the decor is already narrower than maxWidth; for
                // example, with maxWidth 800 a decor 700 wide stays, while one 1080 wide is set to
                // 800.
                if (decorWidth < maxWidth) {
                    return@onGlobalLayoutOnce
                }
                val layoutParams = WindowManager.LayoutParams().apply {
                    copyFrom(dialog.window?.attributes)
                    // MATCH_PARENT is used instead of maxWidth when the screen is narrower than
                    // the cap.
                    width = if (maxWidth > screenWidth()) ViewGroup.LayoutParams.MATCH_PARENT else maxWidth
                }
                // Assigning a new attributes object makes the window apply the width change.
                dialog.window?.attributes = layoutParams
            }
            return dialog
        }

        override fun setAdapter(adapter: ListAdapter?, listener: DialogInterface.OnClickListener?): ThemedDialogBuilder {
            this.hasItems = true
            super.setAdapter(adapter, listener)
            return this
        }
    }
}
