/*
 * Shows the existing profile with its formatted phone number and a continue button, without a
 * password field. It registers no listeners of its own, so unbindViews has nothing to release, and
 * it keeps the base class's empty progress and field-error hooks.
 */
package app.auth.login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import auth.R
import stats.AuthSupportType
import app.auth.PhoneFormatter
import app.auth.ShadowIconFactory

/**
 * Existing profile screen that signs in without a password.
 */
open class ExistingAccountNoPasswordFragment : BaseExistingProfileFragment() {

    private var layoutRes: Int = R.layout.fragment_existing_account_no_password

    private lateinit var phoneNumberView: TextView

    override fun getSignUpType(): AuthSupportType {
        return AuthSupportType.REGISTRATION_EXISTENT_ACCOUNT_NO_PASSWORD
    }

    override fun getLayoutRes() = layoutRes

    override fun initViews(view: View, bundle: Bundle?) {
        phoneNumberView = view.findViewById(R.id.phone_number)
    }

    override fun unbindViews() {
        // nothing to do
    }

    override fun bindViewData() {
        avatarController.load(
            data.authProfileInfo.avatar,
            ShadowIconFactory.createIconConfig(requireContext())
        )
        nameView.text = data.authProfileInfo.fullName
        // PhoneFormatter turns the stored phone into its display form; the button reads
        // continue_as with the full name.
        phoneNumberView.text = PhoneFormatter.format(data.authProfileInfo.phone)
        loginButton.text = getString(R.string.continue_as, data.authProfileInfo.fullName)
    }
}
