/*
 * Backs the one-field sign-up steps. onStepDone lets the caller write into the current sign-up
 * data before the listeners hear onNext, so the next step already sees the filled value.
 * validatePhone instead asks the API for a code and routes to the confirmation step when that
 * succeeds.
 */
package auth.signup

import app.auth.VkErrorMapper
import app.auth.ui.AuthView
import app.auth.ui.BaseAuthPresenter
import app.auth2.AuthLib
import app.auth2.SignUpDataHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import superapp.bridge.superappApi

/**
 * The presenter of the one-field sign-up steps (name, birthday, a phone to validate): a filled step
 * goes into the running sign-up and the AuthLib listeners hear onNext, on which the auth host opens
 * the next step.
 */
class SignUpStepPresenter : BaseAuthPresenter<AuthView>() {

    fun onStepDone(fill: (SignUpDataHolder) -> Unit) {
        // Filling has to come before the notification, because listeners that react to onNext read
        // the holder.
        fill(signUpData())
        AuthLib.notifyCallbacks { it.onNext() }
    }

    /** Sends a code to [phone] (auth.validatePhone) and opens its code step. */
    fun validatePhone(phone: String) {
        // The answer is observed on the main thread because both branches touch UI. An error is
        // mapped and shown only if the view is still attached, since view is nullable.
        addSubscription(
            superappApi.auth.validatePhone(signUpData().sessionToken, phone, false, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { info -> SignUpNavigator(context, signUpModel(), signUpRouter()).routeToPhoneConfirm(phone, info, true) },
                    { e -> view?.showCommonError(VkErrorMapper.toVkError(context, e)) }
                )
        )
    }
}
