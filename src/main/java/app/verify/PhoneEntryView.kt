/*
 * Declares the phone-number entry screen's contract: commands for errors, keyboard and country
 * selection, click callbacks, and a stream of phone-number text changes.
 */
package app.verify

import io.reactivex.rxjava3.core.Observable
import app.auth.ui.AuthView
import app.tracking.TrackingSource
import app.valvato.TextChangeEvent

interface PhoneEntryView : AuthView, TrackingSource {
    fun hideKeyboard()
    fun showPhoneError(messageRes: String)

    fun onResendClicked()

    /**
     * isSnack defaults to false when a caller passes only the message.
     */
    fun showCustomError(messageResId: String, isSnack: Boolean = false)

    fun getPhoneNumberChanges(): Observable<TextChangeEvent>
    fun showCountrySelector(state: CodeState)
    fun onNextClicked()
    fun onBackClicked()

    /** Locks the screen while a request runs. */
    fun showProgress(isProgress: Boolean)
}
