/*
 * Password-aware auth presenter that reacts to answer errors by moving to the password step. From
 * the second such answer on, it also offers recovery.
 */
package app.auth.ui

import auth.model.RequestContext
import auth.resources.R
import app.auth.request.AuthRequest

abstract class AuthPasswordPresenter<V : AuthView> : AuthBaseFragment<V>() {
    /**
     * Stays false until the first answer error has been handled. Nothing here resets it.
     */
    private var passwordStepShown: Boolean = false

    protected abstract fun onPasswordStep()

    abstract fun onForgotPasswordClick()

    inner class PasswordAuthResultHandler : AuthResultHandler() {
        override fun handleAuthAnswer(
            authState: AuthRequest,
            answer: RequestContext
        ) {
            // A repeated failure offers password recovery
            if (passwordStepShown) {
                view?.showDialog(
                    title = getString(R.string.password_dialog_title),
                    message = getString(R.string.password_dialog_message),
                    positiveButton = getString(R.string.password_dialog_positive),
                    negativeButton = getString(R.string.password_dialog_negative),
                    singleTask = true,
                    onPositive = this@AuthPasswordPresenter::onForgotPasswordClick
                )
            }
            // Runs on every answer error. Setting the flag afterwards is what keeps the dialog off
            // the first failure and puts it on each later one.
            onPasswordStep()
            passwordStepShown = true
        }
    }
}
