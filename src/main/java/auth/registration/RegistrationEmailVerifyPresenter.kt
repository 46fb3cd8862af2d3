/*
 * Presenter contract for the email code screen.
 */
package auth.registration

import app.verify.PhoneCodeView

interface RegistrationEmailVerifyPresenter : PhoneCodeView<RegistrationEmailVerifyView>
