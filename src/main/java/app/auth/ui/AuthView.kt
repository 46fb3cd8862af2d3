/*
 * showErrorMessage is an alias of showError that implementers get for free; every other member has
 * to be implemented.
 */
package app.auth.ui

import app.auth.VkErrorMapper

/**
 * Base of the auth screens' views: errors, toasts and dialogs (BaseFragment shows them).
 */
interface AuthView {

    fun showError(message: String)

    fun showErrorMessage(message: String) = showError(message)

    /**
     * BaseFragment picks a toast or a dialog from the error's isToast flag.
     */
    fun showCommonError(error: VkErrorMapper.VkError)

    fun showToast(message: String)

    /**
     * With singleTask the dialog is not shown again while one is open.
     */
    fun showDialog(
        title: String,
        message: String,
        positiveButton: String,
        negativeButton: String? = null,
        singleTask: Boolean = false,
        onPositive: () -> Unit = {},
        onNegative: () -> Unit = {}
    )
}
