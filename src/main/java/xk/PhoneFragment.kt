/*
 * Builds the login entry screen in code and reads its starting phone, country and sid from the
 * arguments that newArgs makes. Every edit to the field is passed on to the presenter. The
 * presenter answers through the SignUpView methods here, which show or hide the error text and the
 * skip button and enable or disable continue. A country pick comes back through CountryBus. View
 * references and subscriptions live only between onViewCreated and onDestroyView.
 */
package xk

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import app.auth.VkAuthPhone
import app.auth.ui.BaseFragment
import app.tracking.AuthEvents
import auth.signup.SignUpContract
import auth.signup.SignUpPresenter
import auth.signup.SignUpView
import authlib.AuthLibBridge
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import res.R
import ui.countries.Country
import ui.countries.CountryBus
import ui.countries.CountryPickerFragment

/**
 * The sign-up and login entry: a phone number or an email, checked by SignUpPresenter, which
 * routes to the password, code or sign-up steps.
 */
class PhoneFragment : BaseFragment<SignUpPresenter>(), SignUpView {

    /**
     * These are nulled in onDestroyView, since the fragment can outlive its view.
     */
    private var loginField: EditText? = null
    private var errorView: TextView? = null
    private var continueButton: Button? = null
    private var skipButton: Button? = null
    private var countryView: TextView? = null
    /**
     * Holds the last shown country, so that a later pick knows which code to strip from the field.
     */
    private var country: Country? = null
    /**
     * Holds the bus subscription and any pending country load. clear() in onDestroyView disposes
     * them but leaves the container usable for a recreated view.
     */
    private val countrySubscriptions = CompositeDisposable()

    /**
     * When the arguments have no sid, the presenter receives null.
     */
    override fun createPresenter(savedInstanceState: Bundle?) = SignUpPresenter(arguments?.getString(KEY_SID))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { id = R.id.vk_auth_country })
            addView(EditText(context).apply {
                id = R.id.vk_auth_login_field
                setHint(R.string.vk_auth_enter_login)
                // Uses a text keyboard with the email variation, since the field takes an email as
                // well as a phone.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            })
            addView(TextView(context).apply { id = R.id.vk_auth_error_text; visibility = View.GONE })
            addView(Button(context).apply { id = R.id.continue_btn; setText(R.string.continue_action) })
            addView(Button(context).apply { id = R.id.vk_auth_skip; setText(R.string.vk_auth_skip); visibility = View.GONE })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginField = view.findViewById(R.id.vk_auth_login_field)
        errorView = view.findViewById(R.id.vk_auth_error_text)
        continueButton = view.findViewById(R.id.continue_btn)
        skipButton = view.findViewById(R.id.vk_auth_skip)
        countryView = view.findViewById(R.id.vk_auth_country)
        // The phone's country: the one the screen was opened with, else the auth model's; its control opens the picker.
        showCountry(arguments?.getParcelable<Country>(KEY_COUNTRY) ?: AuthLibBridge.authView().getCountry())
        countryView?.setOnClickListener { openCountryPicker() }
        countrySubscriptions.add(CountryBus.bus.asObservable().subscribe(::onCountryPicked))
        arguments?.getString(KEY_PHONE)?.let { loginField?.setText(it) }
        // Sends the starting text, including any phone from the arguments, before the listener
        // exists, so the presenter sees it once even if the user makes no edit.
        presenter.setLogin(loginField?.text?.toString().orEmpty())
        loginField?.doAfterTextChanged { presenter.setLogin(it?.toString().orEmpty()) }
        continueButton?.setOnClickListener { presenter.onContinueClicked() }
        skipButton?.setOnClickListener { presenter.onSkipClicked() }
        // Attached last, so anything the presenter calls back on finds the views and listeners
        // already set.
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        // Detached before the views are nulled, so no presenter callback lands on a view that is
        // being torn down.
        presenter.detachView()
        countrySubscriptions.clear()
        countryView = null
        loginField = null
        errorView = null
        continueButton = null
        skipButton = null
        super.onDestroyView()
    }

    private fun showCountry(value: Country) {
        country = value
        countryView?.text = "${value.name} ${VkAuthPhone.formatCountryCode(value)}"
    }

    private fun openCountryPicker() {
        AuthEvents.reportSelectCountry()
        // Only the first list emitted is used. It loads on the IO scheduler, the picker is shown
        // on the main thread, and the subscription is cleared with the view.
        countrySubscriptions.add(AuthLibBridge.authView().countries.firstElement()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { CountryPickerFragment.newInstance(it).show(parentFragmentManager, "countries") })
    }

    /** The picked country's code replaces the one the number starts with. */
    private fun onCountryPicked(picked: Country) {
        AuthEvents.reportSelectCountryDone(picked.isoCode)
        // Suppose the old code is "+7" and the field holds "+7900"; a pick whose code is "+44"
        // leaves "900" and writes "+44900". Text that does not start with the old code is kept
        // whole, with the new code put in front. With no country yet, the picked code itself is
        // what gets stripped.
        val number = loginField?.text?.toString().orEmpty().removePrefix(VkAuthPhone.formatCountryCode(country ?: picked))
        showCountry(picked)
        loginField?.setText(VkAuthPhone.formatCountryCode(picked) + number)
    }

    override fun applyConfig(config: SignUpContract.ViewConfig) {
        skipButton?.visibility = if (config.isSkipAllowed) View.VISIBLE else View.GONE
    }

    override fun setLogin(login: String) {
        loginField?.setText(login)
    }

    override fun showEmptyLoginError() = showErrorText(R.string.vk_auth_empty_login)

    override fun showLoginError() = showErrorText(R.string.vk_auth_wrong_login)

    override fun showPhoneValidationError() = showErrorText(R.string.vk_auth_wrong_phone)

    private fun showErrorText(res: Int) {
        errorView?.setText(res)
        errorView?.visibility = View.VISIBLE
    }

    override fun hideErrors() {
        errorView?.visibility = View.GONE
    }

    override fun enableContinue() {
        continueButton?.isEnabled = true
    }

    override fun disableContinue() {
        continueButton?.isEnabled = false
    }

    companion object {
        private const val KEY_PHONE = "phone"
        private const val KEY_COUNTRY = "country"
        private const val KEY_SID = "sid"

        fun newArgs(request: PhoneRequests.PhoneRequest) = Bundle().apply {
            putString(KEY_PHONE, request.phone)
            putParcelable(KEY_COUNTRY, request.country)
            putString(KEY_SID, request.sid)
        }
    }
}
