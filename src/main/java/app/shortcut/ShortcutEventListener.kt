/*
 * A listener with one callback each for confirm, decline and dismiss.
 */
package app.shortcut

interface ShortcutEventListener {
    fun onConfirm()

    fun onDecline()

    fun onDismiss()
}
