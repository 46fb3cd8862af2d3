/*
 * Keeps the text of both fields as the view reports it, and every change re-runs the checks so the
 * submit button and hints follow the text. attachView pushes the stored text back into a new view.
 * Only onContinueClick contacts the server, and the password is stored for the next step only
 * after that check succeeds.
 */
package signup

import app.auth.VkErrorMapper
import app.auth.ui.BaseAuthPresenter
import app.auth2.AuthLib
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import res.R

/**
 * The password step of sign-up. The bar rates the password as it is typed (spaces are invalid;
 * short or one kind of characters is weak; two kinds or under ten characters is medium; else
 * strong); continuing checks the length and, with the bar, that the password is not invalid
 * (without it, that both fields match), then
 * signs up with the password and goes on to the next step.
 */
class PasswordSignUpPresenter : BaseAuthPresenter<PasswordSignUpView>() {

    val minPasswordLength: Int = MIN_PASSWORD_LENGTH

    private var password = ""
    private var repeatedPassword = ""

    /**
     * Returning true picks the no-spaces rule over the fields-match rule in onContinueClick and
     * updateSubmit, and turns on rateComplexity.
     */
    fun isComplexityCheckEnabled(): Boolean = true

    override fun attachView(view: PasswordSignUpView) {
        super.attachView(view)
        view.setPasswords(password, repeatedPassword)
        updateSubmit()
    }

    fun onPasswordChanged(password: String) {
        this.password = password
        if (isComplexityCheckEnabled()) rateComplexity()
        updateSubmit()
    }

    fun onRepeatPasswordChanged(repeatedPassword: String) {
        this.repeatedPassword = repeatedPassword
        updateSubmit()
    }

    fun onContinueClick() {
        val view = view ?: return
        when {
            // The checks run in this order, so "ab c" reports too short rather than the space.
            password.length < minPasswordLength -> view.showTooShortError(minPasswordLength)
            isComplexityCheckEnabled() && password.any(Char::isWhitespace) -> view.showInvalidError(getString(R.string.password_hint_spaces))
            !isComplexityCheckEnabled() && password != repeatedPassword -> view.showEqualityError()
            else -> {
                // Captured so that text typed while the request runs does not change what gets
                // stored.
                val entered = password
                addSubscription(
                    PasswordCheckRequest(AuthLib.signUpDataHolder).checkPassword(entered)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            AuthLib.signUpDataHolder.addPassword(entered)
                            AuthLib.notifyCallbacks { it.onNext() }
                        }, { e ->
                            this.view?.showError(VkErrorMapper.toVkError(context, e).text)
                        })
                )
            }
        }
    }

    private fun updateSubmit() {
        // Example: "abc def" has seven characters but contains a space, so submit stays disabled.
        val valid = password.length >= minPasswordLength &&
            (if (isComplexityCheckEnabled()) password.none(Char::isWhitespace) else password == repeatedPassword)
        view?.setSubmitButtonEnabled(valid)
        view?.onValidityChanged(valid)
    }

    private fun rateComplexity() {
        val view = view ?: return
        // Counts which of lowercase, uppercase, digit and other characters occur: "abcdef12" has 2
        // kinds and "Abcdef12!x" has 4.
        val kinds = listOf<(Char) -> Boolean>(Char::isLowerCase, Char::isUpperCase, Char::isDigit, { c: Char -> !c.isLetterOrDigit() })
            .count { kind -> password.any(kind) }
        when {
            // An empty field shows the minimum length hint rather than an error.
            password.isEmpty() -> view.showMinLength()
            password.any(Char::isWhitespace) -> view.showInvalidError(getString(R.string.password_hint_spaces))
            password.length < minPasswordLength -> view.showPasswordError(getString(R.string.password_hint_short))
            kinds <= 1 -> view.showPasswordError(getString(R.string.password_hint_kinds))
            // Example: "Abcdefg1" has 3 kinds but only 8 characters, so it is medium; "Abcdef12!x"
            // reaches 10 characters and is strong.
            kinds == 2 || password.length < STRONG_LENGTH -> view.showNormalComplexity(getString(R.string.password_hint_longer))
            else -> view.showOkComplexity()
        }
    }

    private companion object {
        const val MIN_PASSWORD_LENGTH = 6
        const val STRONG_LENGTH = 10
    }
}
