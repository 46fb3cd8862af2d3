/*
 * Holds the phone validation result message id as a named constant.
 */
package resources

/**
 * String resource ids of the phone validation result dialog.
 */
object DialogStrings {
    const val resultDialogMessage = R.string.phone_validation_result_message
}
