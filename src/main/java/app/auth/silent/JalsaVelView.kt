/*
 * Defines the screen contract for silent authentication: accounts, forms, countries, errors and
 * loading states are pushed in through the show and set methods. Text edits flow back out through
 * the two Observables. Only showValidationError has a body, and it routes an error to one of two
 * display methods.
 */
package app.auth.silent

import app.auth.VkErrorMapper
import app.valvato.TextChangeEvent
import app.ui.button.TertiaryButtonConfig
import io.reactivex.rxjava3.core.Observable
import oauth.OAuthService
import statmodel.ActionWrapper
import ui.countries.Country

interface JalsaVelView {
    fun showNoNeedLogin(data: FastLoginNoNeedData?)

    fun showAlternativeAuth(externalService: OAuthService)

    fun showExternalServices(services: List<OAuthService>)

    fun setBorderColor(color: Int)

    fun showCaptcha()

    fun showHint(hint: FormField)

    fun showAuthForm(field: FormField)

    fun showUserInfo(displayName: String, phone: String?, email: String?)

    fun showState(state: ActionWrapper)

    fun showAuthState(state: ActionWrapper)

    fun showUserName(userName: String?)

    fun showError(error: String)

    fun showAuthError(config: TertiaryButtonConfig)

    fun showProgress()

    fun showMessage(text: String)

    fun clearPhone()

    fun showKeyboard()

    fun finishAuth()

    fun showCountries(countries: List<Country>)

    fun showSkeleton()

    fun showCountry(country: Country)

    fun showLoading()

    fun hideLoading()

    fun setLoading(isLoading: Boolean)

    fun hideAll()

    fun setChooseCountryEnable(enable: Boolean)

    fun setContinueButtonEnabled(enable: Boolean)

    /**
     * The two flags travel with the list, so the view gets the account list and its page settings
     * in one call.
     */
    fun showAccounts(
        accounts: List<JalsaVelUiInfo>,
        isAlonePage: Boolean,
        isAddAccountActionProhibited: Boolean
    )

    fun showCounter(count: Int)

    fun setLogin(login: String)

    fun setAlternativeAuthButtonText(text: String)

    fun setPhoneWithoutCode(phone: String)

    /**
     * Streams edits of the login field; phoneChanges does the same for the phone field.
     */
    val loginChanges: Observable<TextChangeEvent>

    val phoneChanges: Observable<TextChangeEvent>

    /**
     * An error flagged isToast goes to showError and any other goes to showMessage; both get the
     * same text.
     */
    fun showValidationError(error: VkErrorMapper.VkError) {
        if (error.isToast) {
            showError(error.text)
        } else {
            showMessage(error.text)
        }
    }

    fun hideError()
}
