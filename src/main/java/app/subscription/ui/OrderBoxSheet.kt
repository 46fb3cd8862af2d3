/*
 * Shows an AlertDialog with the given title. The buy button reports onConfirm, the cancel button
 * reports onDeclined, and cancelling by back press or outside touch reports onDismiss. A button
 * press dismisses the dialog without cancelling it, so each show reports exactly one of the three.
 */
package app.subscription.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog
import superapp.browser.R

/**
 * The sheet that asks the user to confirm a mini-app's order (VKWebAppShowOrderBox); the browser
 * shows it and hands the answer to its [Listener].
 */
class OrderBoxSheet(private val listener: Listener) {

    interface Listener {
        fun onConfirm()
        fun onDeclined()
        fun onDismiss()
    }

    fun show(context: Context, title: String) {
        AlertDialog.Builder(context).setTitle(title)
            .setPositiveButton(R.string.vk_order_buy) { _, _ -> listener.onConfirm() }
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onDeclined() }
            .setOnCancelListener { listener.onDismiss() }
            .show()
    }
}
