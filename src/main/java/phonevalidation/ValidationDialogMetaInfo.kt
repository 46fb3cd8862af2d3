/*
 * Data the validation dialog carries back to the presenter's button handlers.
 */
package phonevalidation

data class ValidationDialogMetaInfo(
    val optional: Boolean,
    val sid: String,
    val phoneMask: String,
    val isAuth: Boolean,
)
