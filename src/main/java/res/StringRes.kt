/*
 * Keeps the confirmation sheet's cancel label id as one constant.
 */
package res

/**
 * String resource ids of the confirmation sheet.
 */
object StringRes {
    const val confirmation_cancel = R.string.confirmation_cancel
}
