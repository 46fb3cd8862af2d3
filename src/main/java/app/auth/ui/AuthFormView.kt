/*
 * Auth view that adds per-field error display and a loading toggle.
 */
package app.auth.ui

interface AuthFormView : AuthView {
    fun showFieldError(field: String, message: String?)

    fun setLoading(isLoading: Boolean)
}
