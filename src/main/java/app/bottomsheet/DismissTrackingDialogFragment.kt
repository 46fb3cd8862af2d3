/*
 * Pairs each show that goes through with one onHidden callback, registering a resource observer on
 * show and unregistering it on the first dismiss. Every dismiss path ends in finishDismiss, whose
 * flag lets only the first of them notify and unregister; show resets the flag.
 */
package app.bottomsheet

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.DialogFragment
import util.ContextResourceUtils
import util.ResourceObservable

/**
 * Base dialog fragment that notifies its listener once when shown and once when dismissed.
 */
abstract class DismissTrackingDialogFragment : DialogFragment() {

    interface VisibilityListener {
        fun onShown()
        fun onHidden()
    }

    private var dismissNotified = false
    private var listener: VisibilityListener? = null
    private val registry_observer: ResourceObservable.Observer = DialogResourceObserver(this)

    private fun finishDismiss() {
        if (dismissNotified) return
        dismissNotified = true
        listener?.onHidden()
        ContextResourceUtils.unregister(registry_observer)
    }

    override fun dismiss() {
        super.dismiss()
        finishDismiss()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        finishDismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Guarded, so the listener is not notified twice.
        super.onDismiss(dialog)
        finishDismiss()
    }

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        // When the manager has already saved its state, the call is dropped entirely: no
        // transaction, no onShown and no registration.
        if (!manager.isStateSaved) {
            super.show(manager, tag)
            // Reset after showing, so the next dismiss of this showing notifies again.
            dismissNotified = false
            listener?.onShown()
            ContextResourceUtils.register(registry_observer)
        }
    }

    protected fun getListener(): VisibilityListener? {
        return listener
    }

    protected fun setListener(listener: VisibilityListener?) {
        this.listener = listener
    }
}
