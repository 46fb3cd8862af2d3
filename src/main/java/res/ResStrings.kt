/*
 * Groups string ids into the validation texts, the unavailable-account texts, the call permission
 * texts and common errors.
 */
package res

/**
 * String resource ids of phone validation, OAuth errors and legal notes.
 */
object ResStrings {
    const val vk_auth_error = R.string.vk_auth_error
    const val vk_ok = R.string.vk_ok
    /**
     * The validation set has two negative labels, optional and required, as separate strings.
     */
    const val validation_subtitle = R.string.validation_subtitle
    const val validation_neutral = R.string.validation_neutral
    const val validation_positive = R.string.validation_positive
    const val validation_negative_optional = R.string.validation_negative_optional
    const val validation_negative_required = R.string.validation_negative_required
    const val unavailable_account_subtitle = R.string.unavailable_account_subtitle
    const val unavailable_account_message = R.string.unavailable_account_message
    const val unavailable_account_positive = R.string.unavailable_account_positive
    const val unavailable_account_negative = R.string.unavailable_account_negative
    /**
     * confirmationSubtitle and resultDialogTitle rename phone_ resources; the other names match
     * their resources.
     */
    const val confirmationSubtitle = R.string.phone_confirmation_subtitle
    const val resultDialogTitle = R.string.phone_validation_result_title
    const val call_permission_title = R.string.call_permission_title
    const val call_permission_subtitle = R.string.call_permission_subtitle
    const val call_permission_allow = R.string.call_permission_allow
    const val call_permission_deny = R.string.call_permission_deny
    const val call_permission_rationale = R.string.call_permission_rationale
    /**
     * vk_common_network_error is a different resource from StringIds.common_network_error, and
     * legal_notes_text is a different resource from StringIds.vk_consent_legal.
     */
    const val vk_common_network_error = R.string.vk_common_network_error
    const val vk_an_error_occurred = R.string.vk_an_error_occurred
    const val legal_notes_text = R.string.legal_notes_text
}
