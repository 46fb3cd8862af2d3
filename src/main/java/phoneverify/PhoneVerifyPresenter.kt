/*
 * Presenter contract for phone verification, bound to PhoneVerifyView.
 */
package phoneverify

import app.verify.PhoneCodeView

interface PhoneVerifyPresenter : PhoneCodeView<PhoneVerifyView>
