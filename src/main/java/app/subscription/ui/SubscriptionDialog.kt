/*
 * Shows an AlertDialog with an auto-buy checkbox under the title. The pay button reports the box's
 * state at the moment of the tap through onCheckedChanged, so no null is ever passed here. The
 * cancel button, a back press and an outside touch all report onDismiss, so each show yields
 * exactly one callback.
 */
package app.subscription.ui

import android.content.Context
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import superapp.browser.R

/**
 * The dialog of a mini-app's order with its checkbox; the browser shows it and reports the
 * checkbox state (null: disabled) and the closing to its [Callback]. Paying reports the state.
 */
class SubscriptionDialog(private val callback: Callback) {

    interface Callback {
        fun onCheckedChanged(checked: Boolean?)
        fun onDismiss()
    }

    fun show(context: Context, title: String) {
        val autoBuy = CheckBox(context).apply { setText(R.string.vk_order_auto_buy) }
        AlertDialog.Builder(context).setTitle(title).setView(autoBuy)
            .setPositiveButton(R.string.vk_order_pay) { _, _ -> callback.onCheckedChanged(autoBuy.isChecked) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback.onDismiss() }
            .setOnCancelListener { callback.onDismiss() }
            .show()
    }
}
