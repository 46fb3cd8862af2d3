/*
 * PasswordSignUpPresenter drives this view: setPasswords on attach, submit state and validity
 * together after each change, and one show call per complexity rating or failed continue.
 */
package signup

import app.auth.ui.AuthView
import app.tracking.TrackingElementName
import app.valvato.TextChangeEvent
import io.reactivex.rxjava3.core.Observable

/**
 * The password step of sign-up: the two fields, the complexity bar and its errors.
 */
interface PasswordSignUpView : AuthView {
    fun textChanges(): Observable<TextChangeEvent>
    fun setPasswords(password: String, repeatedPassword: String)
    fun setSubmitButtonEnabled(isEnabled: Boolean)
    fun onValidityChanged(isValid: Boolean)
    fun showMinLength()
    fun showPasswordError(errorText: String)
    fun showNormalComplexity(normalText: String)
    fun showOkComplexity()
    fun showInvalidError(invalidText: String)
    /**
     * Receives the limit so the message can state it.
     */
    fun showTooShortError(minLength: Int)
    fun showEqualityError()
    fun getValidatedFields(): List<Pair<TrackingElementName, () -> String>>
}
