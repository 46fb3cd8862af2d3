/*
 * The presenter's contract: a PhoneCodeView tied to PhoneVerificationHost, with no extra members.
 */
package app.phoneverification

import app.verify.PhoneCodeView

interface PhoneVerificationView : PhoneCodeView<PhoneVerificationHost>
