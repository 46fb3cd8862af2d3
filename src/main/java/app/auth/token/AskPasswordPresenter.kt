/*
 * Drives the password prompt shown when a sign-in needs the user's password. setAskPasswordData
 * must run first, because the token data it stores decides which profile is shown and, in
 * onPasswordEntered, which sign-in call is made: partial-token completion, silent sign-in, or a
 * login request through AuthFlowHelper. Each request calls view.onCancel when it starts and
 * view.onRetry when it ends, and the router finishes on success. Failures become messages on the
 * view or go to captcha and the shared error launcher. onDestroy reports an analytics event for
 * the outcome, releases the listener and subscriptions, and publishes authResult to
 * askPasswordResultSubject.
 */
package app.auth.token

import android.content.Context
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.auth2.AuthListener2
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.ext.addTo
import app.ext.asActivity
import app.ext.asFragmentActivity
import app.tracking.AuthEvents
import auth.flow.AuthLauncher
import auth.flow.CaptchaFlow
import auth.flow2.AuthFlowHelper
import api.ApiResponse
import autherrors.CaptchaException
import autherrors.WrongPasswordException
import app.auth.request.AuthRequest
import authui.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import superapp.bridge.superappApi
import superapp.bridge.superappAuth
import account.dto.ShortProfile
import core.toSingle

internal class AskPasswordPresenter(
    private val context: Context,
    private val view: AuthFlowListener,
    private val router: PasswordScreenListener,
) {

    /**
     * Set only by setAskPasswordData; onDestroy and onPasswordEntered read it, and reading a
     * lateinit before it is set throws.
     */
    private lateinit var askPasswordData: TokenData
    /**
     * Stays AuthResultCancel until a sign-in succeeds, so a screen closed without success
     * publishes a cancel from onDestroy.
     */
    private var authResult: AuthResult = AuthResultCancel
    /**
     * Cleared only by the captcha retry action, which makes onDestroy skip its router.finish call.
     */
    private var shouldFinish = true
    /**
     * Holds every request and captcha subscription so onDestroy can cancel them all at once.
     */
    private val disposables = CompositeDisposable()

    fun onForgotPassword() {
        router.onError()
    }

    /**
     * Gets results from AccountManager only between subscribeAuthResults and onDestroy; each
     * result replaces authResult with a user result and finishes the screen.
     */
    private val authListener = object : AuthListener2 {
        override fun onAuthResult(authResult: ApiResponse) {
            this@AskPasswordPresenter.authResult =
                AuthResultUser(authResult.userId, authResult.token)
            router.finish()
        }
    }

    fun subscribeAuthResults() {
        AccountManager.addListener(authListener)
    }

    fun onDestroy() {
        // Picks the analytics event from the kind of data and the outcome: a cancel reports an
        // interaction, a matching success reports a show event, and any other pairing reports
        // nothing.
        when (askPasswordData) {
            is AskPasswordPartialToken -> {
                when (authResult) {
                    is AuthResultCancel -> AuthEvents.reportPartialExpandEnterPasswordInteraction()
                    is AuthResultNewToken,
                    is AuthResultUser -> AuthEvents.showPartialSilentExpandPassword()
                    else -> Unit
                }
            }
            is SilentTokenData -> {
                when (authResult) {
                    is AuthResultCancel -> AuthEvents.reportPartialSilentExpandPasswordInteraction()
                    is AuthResultExtendedToken -> AuthEvents.showPartialSilentExpandPassword()
                    else -> Unit
                }
            }
            is AskPasswordWithUser -> {
                when (authResult) {
                    is AuthResultCancel -> AuthEvents.reportLkPasswordInteraction()
                    is AuthResultUser -> AuthEvents.showLkPassword()
                    else -> Unit
                }
            }
            is PasswordLoginData -> {
                when (authResult) {
                    is AuthResultCancel -> AuthEvents.reportRegistrationEmailPasswordInteraction()
                    is AuthResultUser -> AuthEvents.showRegistrationEmailPassword()
                    else -> Unit
                }
            }
            else -> Unit
        }
        // Teardown runs after the event so that the final authResult is the one reported;
        // disposing also drops any request still running.
        AccountManager.removeListener(authListener)
        disposables.dispose()
        // Every onDestroy publishes to the shared relay, cancels included, so subscribers learn
        // how the prompt ended.
        askPasswordResultSubject.accept(authResult)
        if (shouldFinish) router.finish()
    }

    fun onRestorePassword() {
        router.onSubmit()
    }

    /**
     * The "not my account" sheet was closed without a choice: the password screen stays as it is.
     */
    fun onRestoreCancel() = Unit

    fun onChangeAccount() {
        AuthEvents.showRegistrationNowhere(null)
        router.onResend()
    }

    fun onPasswordHidden() {
        view.onLoading()
    }

    fun onPasswordEntered(pass: String) {
        view.onForgotPassword()
        // AskPasswordWithUser is a LoginData, so it takes the login branch. SidTokenData signs in
        // with an empty login and passwordRequired false. Unmatched types do nothing.
        when (val data = askPasswordData) {
            is AskPasswordPartialToken -> authPartialToken(data, pass)
            is SilentTokenData -> authWithAuthData(data, pass)
            is LoginData -> performAuth(
                AuthRequest.create(
                    data.login,
                    pass,
                    data.password,
                    data.passwordRequired,
                ),
            )
            is SidTokenData -> performAuth(AuthRequest.create("", pass, data.sid, false))
            else -> Unit
        }
    }

    private fun performAuth(request: AuthRequest) {
        // The BY_LOGIN meta info is set before the request because handleAuthError reads
        // signUpDataHolder.metaInfo for the captcha flow and the shared launcher.
        AuthLib.signUpDataHolder.setMetaInfo(
            AuthPhoneResult(
                authMethod = AuthMethod.BY_LOGIN,
            ),
        )
        runAuth(AuthFlowHelper.request(context, request))
    }

    fun onRetry() {
        router.onError()
    }

    fun setAskPasswordData(askPasswordData: TokenData) {
        // Stored before branching because onPasswordEntered and onDestroy read it later.
        this.askPasswordData = askPasswordData
        when (askPasswordData) {
            is AskPasswordPartialToken -> checkPartialToken(askPasswordData)
            else -> {
                // Credentials come only from AskPasswordWithUser or SidTokenData; when neither
                // yields them, the screen closes through onBackPressed.
                val profile = (askPasswordData as? AskPasswordWithUser)?.credentials
                    ?: (askPasswordData as? SidTokenData)?.credentials
                if (profile != null) {
                    view.onAuthSuccess(profile.token, profile.secret, profile.hash, false)
                } else {
                    view.onBackPressed()
                }
            }
        }
    }

    private fun checkPartialToken(data: AskPasswordPartialToken) {
        val partialToken = data.partialToken
        val accountProfile = AccountManager.getShortProfile()
        // The cached short profile is reused without a request only when the partial token equals
        // the current access token, meaning it belongs to the signed-in account.
        if (accountProfile != null && partialToken == superappAuth.getAuth().accessToken) {
            view.onAuthSuccess(
                accountProfile.fullName,
                accountProfile.phone,
                accountProfile.photo200,
                true,
            )
        } else {
            // The profile of the partial token's user, asked with that token. If the lookup fails the
            // screen is closed, because it has no user to show.
            account.AccountGetProfileShortInfo().withToken(partialToken, null).toSingle()
                .subscribe(
                    {
                        view.onAuthSuccess(
                            it.fullName,
                            it.phone,
                            it.photo200,
                            true,
                        )
                    },
                    { view.onBackPressed() },
                )
                .addTo(disposables)
        }
    }

    private fun authPartialToken(data: AskPasswordPartialToken, pass: String) {
        // Sends the partial token and extendHash along with the entered password; success stores
        // the new token as the result, and any error goes to handleError.
        superappApi.auth.completeSignIn(data.partialToken, pass, data.extendHash)
            .doOnSubscribe { view.onCancel() }
            .doFinally { view.onRetry() }
            .subscribe(
                {
                    AuthEvents.reportPartialExpandSuccess()
                    authResult = AuthResultNewToken(it.token)
                    router.finish()
                },
                { handleError(it) },
            )
            .addTo(disposables)
    }

    private fun authWithAuthData(silentTokenData: SilentTokenData, pass: String) {
        // Tokens and uuids are mapped from the same list, so index i of one matches index i of the
        // other: items (t1,u1),(t2,u2) give [t1,t2] and [u1,u2], and no items give two empty
        // lists.
        val authTokens = silentTokenData.silentTokenProviderInfoItems.mapTo(mutableListOf()) { it.token }
        val authUuids = silentTokenData.silentTokenProviderInfoItems.mapTo(mutableListOf()) { it.uuid }
        superappApi.auth.signInSilent(
            silentTokenData.silentToken,
            pass,
            silentTokenData.silentTokenUuid,
            authTokens,
            authUuids,
        )
            .doOnSubscribe { view.onCancel() }
            .doFinally { view.onRetry() }
            .subscribe(
                {
                    AuthEvents.reportPartialExpandSuccess()
                    authResult = AuthResultExtendedToken(it)
                    router.finish()
                },
                { handleError(it) },
            )
            .addTo(disposables)
    }

    private fun handleError(error: Throwable) {
        // Only a WrongPasswordException gets the wrong-password text; every other error shows the
        // network-error text.
        val errorMsg = if (error is WrongPasswordException) {
            context.getString(R.string.ask_password_wrong_pass)
        } else {
            context.getString(R.string.auth_load_network_error)
        }
        view.onLoginError(errorMsg)
    }

    private fun handleAuthError(e: Throwable) {
        val signUpDataHolder = AuthLib.signUpDataHolder
        // Both activity casts use !!, so the context must be a FragmentActivity or this throws;
        // the launcher gets runAuth, so its retries go through the same pipeline.
        val errorProcessor = AuthLauncher(context.asFragmentActivity()!!, ::runAuth)
        // Captcha is solved in place; other errors go to the shared launcher first.
        if (e is CaptchaException) {
            val captchaFlow = CaptchaFlow(
                context.asActivity()!!,
                signUpDataHolder.metaInfo,
                onDismiss = { view.onPasswordEntered(it.text) },
                onRetryAction = {
                    AuthEvents.showRegistrationEmailPassword()
                    shouldFinish = false
                    router.retryAuth()
                },
            )
            // The retry action clears shouldFinish before router.retryAuth, so onDestroy then
            // skips its own router.finish call.
            captchaFlow.start(e.sid, e.redirectUri, disposables)
        } else if (!errorProcessor.handleAuthError(
                e,
                signUpDataHolder.metaInfo,
                { },
                { },
            )
        ) {
            // Reached only when the launcher returns false, meaning it did not take the error.
            handleError(e)
        }
    }

    /**
     * Shared by performAuth and the launcher's retries. Success is passed to every AuthLib
     * callback before finishing, and errors go to handleAuthError rather than straight to
     * handleError.
     */
    private fun runAuth(authResultObservable: Observable<ApiResponse>) {
        authResultObservable
            .doOnSubscribe { view.onCancel() }
            .doFinally { view.onRetry() }
            .subscribe(
                { authResult ->
                    AuthLib.notifyCallbacks { it.onAuthResult(authResult) }
                    router.finish()
                },
                { handleAuthError(it) },
            )
            .addTo(disposables)
    }
}

/**
 * Joins the non-null name parts with a space: Ann and null give "Ann", Ann and Lee give "Ann Lee",
 * and both null give an empty string.
 */
private val ShortProfile.fullName: String
    get() = listOfNotNull(firstName, lastName).joinToString(" ")
