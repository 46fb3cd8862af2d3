package vkauth.phone

import app.auth.VkErrorMapper.VkError

internal interface PhoneView {

    fun setLoading(isLoading: Boolean)

    fun showSuccess(text: String)

    fun showFailure(text: String)

    /**
     * Picks success or failure display based on the error's isToast flag, showing its text
     * either way.
     */
    fun showValidationError(vkError: VkError) {
        if (vkError.isToast) {
            showSuccess(vkError.text)
        } else {
            showFailure(vkError.text)
        }
    }

    fun showBlockedError(vkError: VkError)

}
