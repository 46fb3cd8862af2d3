package app.subscription.ui

/**
 * The dialog of a mini-app's order with its checkbox; the browser shows it and reports the
 * checkbox state (null: disabled) and the closing to its [Callback].
 */
class SubscriptionDialog {

    interface Callback {
        fun onCheckedChanged(checked: Boolean?)
        fun onDismiss()
    }
}
