package app.subscription.ui

/**
 * The sheet that asks the user to confirm a mini-app's order (VKWebAppShowOrderBox); the browser
 * shows it and hands the answer to its [Listener].
 */
class OrderBoxSheet {

    interface Listener {
        fun onConfirm()
        fun onDeclined()
        fun onDismiss()
    }
}
