/*
 * A single navigation step that the phone validation flow calls.
 */
package app.phone.verification

/**
 * Where the phone validation goes once it has an outcome: the code confirmation.
 */
interface ValidationRouter {
    fun openConfirmation(outcome: VerificationOutcome)
}
