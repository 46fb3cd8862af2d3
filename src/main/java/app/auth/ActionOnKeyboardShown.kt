package app.auth

import android.view.View

/**
 * InsetsObserver / KeyboardObserver
 *
 * Вызывает действие при открытии клавиатуры
 *
 * @param view - View, через который действие ставится в очередь на выполнение
 * @param action - действие для выполнения
 */
class ActionOnKeyboardShown(
    private val view: View?,
    private val action: () -> Unit
) : InsetsObserver.KeyboardObserver {
    /**
     * One shared Runnable instance, so removeCallbacks in onKeyboardShown can cancel a pending
     * post.
     */
    private val runnable = Runnable { runAction(this) }

    private fun runAction(e: ActionOnKeyboardShown) {
        e.action()
    }

    override fun onKeyboardHidden() {
        // Do nothing
    }

    override fun onKeyboardShown(height: Int) {
        // Repeated show events before the post runs collapse into one action. A null view means
        // the action never runs.
        view?.removeCallbacks(runnable)
        view?.post(runnable)
    }
}
