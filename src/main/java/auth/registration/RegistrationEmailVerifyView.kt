/*
 * View contract for the email code screen.
 */
package auth.registration

import app.verify.PhoneEntryView

interface RegistrationEmailVerifyView : PhoneEntryView
