/*
 * Builds a bottom sheet's content from a shared layout: it places the subclass's body view and
 * optional extra view inside it, and sets up a title view that also acts as the confirm button,
 * plus an optional cancel button. onCreateDialog builds this view and passes it to setCustomView
 * before the base dialog is created. Subclasses choose the body, the title text and whether a
 * title or a cancel button appears. Clicks and cancellation are reported to a ButtonListener that
 * the caller sets.
 */
package app.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import res.ColorRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import util.ContextResourceUtils

/**
 * Modal bottom sheet with a confirm button and an optional cancel button.
 */
abstract class ConfirmDialogFragment : BottomSheet() {

    /**
     * Only onCancel must be implemented; the two click callbacks do nothing by default.
     */
    interface ButtonListener {
        fun onCancel()
        fun onConfirmClicked() {}
        fun onCancelClicked() {}
    }

    private var buttonListener: ButtonListener? = null
    private var confirmView: TextView? = null
    private var cancelView: TextView? = null
    private var footerView2: ViewGroup? = null

    protected open fun createDialogView(): View? {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(LayoutRes.confirmation_sheet, null as ViewGroup?, false)
        val groupElement: FrameLayout = view.findViewById(IdRes.content)
        // The view with id title is also the confirm button, so hiding the title leaves no visible
        // confirm button.
        confirmView = view.findViewById(IdRes.title)
        cancelView = view.findViewById(IdRes.cancel)
        footerView2 = view.findViewById(IdRes.buttons)
        groupElement.addView(createBodyView(inflater, groupElement))
        createExtraView(inflater, groupElement)?.let {
            val body = view.findViewById<LinearLayout>(IdRes.extra_content)
            body.addView(it)
        }
        // The divider is hidden when either the title or the cancel button is missing, and the
        // whole button row only when both are.
        if (hasTitle()) {
            confirmView?.text = getTitleText()
        } else {
            confirmView?.visibility = View.GONE
            view.findViewById<View>(IdRes.divider).visibility = View.GONE
        }
        if (!hasCancelButton()) {
            cancelView?.visibility = View.GONE
            view.findViewById<View>(IdRes.divider).visibility = View.GONE
        } else {
            cancelView?.text = getCancelText()
            cancelView?.setTextColor(getCancelColor(view.context))
            // A cancel click calls onCancelClicked and then dismisses; onCancel is tied only to
            // the dialog's own cancel callback further down.
            cancelView?.setOnClickListener {
                buttonListener?.onCancelClicked()
                dismiss()
            }
        }
        if (hasTitle() || hasCancelButton()) {
            // do nothing
        } else {
            footerView2?.visibility = View.GONE
        }
        confirmView?.setOnClickListener {
            buttonListener?.onConfirmClicked()
            dismiss()
        }
        return view
    }

    protected abstract fun getTitleText(): String

    protected open fun hasTitle(): Boolean = true

    protected open fun getCancelText(): String = getString(StringRes.confirmation_cancel)

    protected open fun getCancelColor(context: Context): Int =
        ContextResourceUtils.resolveColor(context, ColorRes.cancel_color)

    protected open fun hasCancelButton(): Boolean = false

    fun setButtonListener(listener: ConfirmDialogFragment.ButtonListener?) {
        buttonListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        createDialogView()?.let { setCustomView(it) }
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Runs when the dialog is cancelled, e.g. by back or a touch outside, and calls the listener's
     * onCancel after the base handling.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        buttonListener?.onCancel()
    }

    protected open fun createExtraView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? = null

    protected abstract fun createBodyView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View
}
