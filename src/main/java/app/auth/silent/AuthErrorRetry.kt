/*
 * The error launcher uses this as a plain function. Each recovered observable goes back into
 * subscribeAuth with the original item, meta info and disposable.
 */
package app.auth.silent

import api.ApiResponse
import app.auth2.AuthPhoneResult
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import jalsavel.AuthInfoItem

/**
 * Runs the sign-in again that the error launcher recovered (after a captcha or a check), for the
 * same account and in the same flow.
 */
internal class AuthErrorRetry(
    private val owner: JalsaVelController,
    private val authInfoItem: AuthInfoItem,
    private val authMetaInfo: AuthPhoneResult,
    private val disposable: CompositeDisposable
) : (Observable<ApiResponse>) -> Unit {
    override fun invoke(observable: Observable<ApiResponse>) {
        // Because the same CompositeDisposable is reused, disposing the flow's disposable also
        // stops the retried sign-in.
        owner.subscribeAuth(authInfoItem, observable, authMetaInfo, disposable)
    }
}
