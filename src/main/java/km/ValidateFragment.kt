/*
 * Screen that starts phone validation through SignUpStepPresenter and shows a fixed message while
 * it runs.
 */
package km

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.auth.ui.BaseFragment
import auth.signup.SignUpStepPresenter
import res.R

/**
 * The step for an entered phone: shows that the phone is checked while a code is sent to it, then
 * opens the code step.
 */
class ValidateFragment : BaseFragment<SignUpStepPresenter>() {

    override fun createPresenter(savedInstanceState: Bundle?) = SignUpStepPresenter()

    /**
     * The whole view is one TextView holding the validating text.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.vk_auth_validating_phone) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before validatePhone so the presenter can report back to this
        // screen.
        presenter.attachView(this)
        val phone = arguments?.getString(KEY_PHONE)
        // Runs only on a fresh start: after recreation, savedInstanceState is non-null and the
        // phone is not validated again. A missing or empty phone starts nothing.
        if (savedInstanceState == null && !phone.isNullOrEmpty()) presenter.validatePhone(phone)
    }

    override fun onDestroyView() {
        // The presenter is detached before the view is torn down, so it stops reaching this
        // screen.
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        private const val KEY_PHONE = "phone"

        /**
         * A null phone is stored as it is and leads to no validation.
         */
        fun newArgs(phone: String?) = Bundle().apply { putString(KEY_PHONE, phone) }
    }
}
