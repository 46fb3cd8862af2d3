package vkauth.phone

import app.auth.VkErrorMapper.VkError

internal interface PhoneView {

    fun setLoading(isLoading: Boolean)

    fun showSuccess(text: String)

    fun showFailure(text: String)

    /**
     * Picks success or failure display based on the error's isSuccess flag, showing its text
     * either way.
     */
    fun showValidationError(vkError: VkError) {
        if (vkError.isSuccess) {
            showSuccess(vkError.text)
        } else {
            showFailure(vkError.text)
        }
    }

    fun showBlockedError(vkError: VkError)

}
