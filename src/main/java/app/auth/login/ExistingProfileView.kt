package app.auth.login

import app.auth.ui.AuthFormView

interface ExistingProfileView : AuthFormView {

    /**
     * Empty default so views without an error area need not implement it.
     */
    fun hideError() {
    }

    /** Shows that the password was wrong, with its reset link; empty by default like hideError. */
    fun showError() {
    }
}
