/*
 * Holds and drives the state of a code-entry screen. The current CodeState comes from the saved
 * bundle, the constructor or a fresh StartState, and it moves on through resendCode or through a
 * one-second main-thread timer; every change reaches the view through refreshUi. Typed code
 * arrives through the phoneCode setter, which submits by itself once the code has the expected
 * length. confirmCode handles the 2FA step itself and leaves server confirmation to subclasses,
 * which report back through onCodeConfirmed or onCodeConfirmError. The timer only runs between
 * attachView and detachView.
 */
package app.verify

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import api.ApiResponse
import app.auth.VkErrorMapper
import app.auth.request.AuthRequest
import app.auth.ui.BaseAuthPresenter
import app.auth2.AccountManager
import app.auth2.AuthActionsDelegate
import app.auth2.AuthLib
import app.auth2.PhoneConfirmedInfo
import app.auth2.PhoneConfirmedStrategy
import app.auth2.SignUpPrefs
import app.auth2.StrategyInfo
import auth.ConfirmResponse
import authlib.AuthLibBridge
import phoneverify.LibverifyControllerProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.regex.Pattern

/**
 * Base of the code-entry presenters (email, phone and libverify code screens): keeps the code state
 * and its timer, takes the entered code and confirms it for the screen's step; a confirmed phone
 * goes on with the sign-up flow, a 2FA code signs in.
 */
abstract class BaseCodePresenter<V : PhoneEntryView>(
    codeState: CodeState?,
    savedInstanceState: Bundle?,
    @get:JvmName("verifyStepValue")
    protected val verifyStep: VerifyStep
) : BaseAuthPresenter<V>(), PhoneCodeView<V>, AuthActionsDelegate {

    /** The code state the screen shows now. */
    protected class CodeStateHolder(var currentState: CodeState)

    /**
     * A saved bundle wins over the constructor's state, and a fresh StartState is used only when
     * both are null. onSaveInstanceState writes under the same key that is read here.
     */
    protected val codeStateHolder = CodeStateHolder(
        savedInstanceState?.getParcelable(KEY_CODE_STATE) ?: codeState ?: CodeState.StartState()
    )

    private var libverifyFlow = false

    fun verifyStep(): VerifyStep = verifyStep

    protected fun appContext(): Context = appContext

    /** The sign-in settings the host gave at start (libverify keys, the code pattern). */
    protected inner class AppSettings {
        fun libverifyKeys(): SignUpPrefs =
            AccountManager.getConfig().authModelData?.signUpPrefs ?: SignUpPrefs.createDefault()

        /**
         * The code length goes straight into the regex. For example, a length of 6 gives ^\d{6}$,
         * which matches "123456" and nothing shorter or longer.
         */
        fun codePattern(): Pattern = Pattern.compile("^\\d{${getCodeLength()}}$")
    }

    protected fun app() = AppSettings()

    /** The host's libverify controllers; null when it gave none. */
    protected fun libverifyProvider(): LibverifyControllerProvider? = AuthLibBridge.libverifyControllerProvider

    protected fun setLibverifyFlow(isLibverify: Boolean) {
        libverifyFlow = isLibverify
    }

    override var phoneCode: String = ""
        set(value) {
            field = value
            // Every assignment checks for completeness, including those from the text stream, so a
            // full code submits without a button press. clearInput's empty string never submits,
            // because completeness needs a positive length.
            if (isCodeComplete()) submitCode(value)
        }

    protected fun enteredCode(): String = phoneCode

    /**
     * The length of a code (the state's, else the server's answer to the validation); 0 when the
     * screen does not know it (the user then presses continue).
     */
    open fun getCodeLength(): Int = (codeStateHolder.currentState as? CodeState.LimitState)?.digits
        ?: (verifyStep as? VerifyStep.ValidationStep)?.validationData?.response?.codeLength ?: 0

    /**
     * A LimitState's digit count wins over the server's codeLength: with 4 digits against 6,
     * "1234" completes. When both are absent the length is 0, nothing is ever complete, and only
     * the continue button submits.
     */
    open fun isCodeComplete(): Boolean = getCodeLength() > 0 && phoneCode.length == getCodeLength()

    open fun isPermissionGranted(): Boolean = true

    /**
     * The UI is refreshed and the timer started each time a view attaches, so a reattached screen
     * shows the current state at once.
     */
    override fun attachView(view: V) {
        super.attachView(view)
        refreshUi()
        restartTimer()
    }

    override fun detachView() {
        // The tick is removed before the view goes, so no tick refreshes a screen that has been
        // detached.
        timerHandler.removeCallbacks(tick)
        super.detachView()
    }

    open fun onStart() {}

    open fun onStop() {}

    open fun onPause() {}

    fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_CODE_STATE, codeStateHolder.currentState)
    }

    override fun showLoading() {
        view?.showProgress(true)
    }

    override fun hideLoading() {
        view?.showProgress(false)
    }

    override fun showMessage(message: String?) {
        message?.let { view?.showToast(it) }
    }

    override fun clearInput() {
        phoneCode = ""
    }

    protected fun updateCodeState(state: CodeState) {
        codeStateHolder.currentState = state
    }

    protected fun refreshUi() {
        view?.showCountrySelector(codeStateHolder.currentState)
    }

    /** Ticks each second while a timed state runs; an elapsed one moves on to the next state. */
    protected fun restartTimer() {
        // Removing first keeps a single tick chain; without it, each restart would add another
        // self-reposting loop.
        timerHandler.removeCallbacks(tick)
        timerHandler.postDelayed(tick, TICK_MILLIS)
    }

    /**
     * This member and tick are initialised in declaration order, after the members above, so
     * restartTimer must not run before construction ends.
     */
    private val timerHandler = Handler(Looper.getMainLooper())

    private val tick: Runnable = object : Runnable {
        override fun run() {
            val state = codeStateHolder.currentState
            // A timed state has elapsed once now >= startTime + timeoutMillis. For example,
            // startTime 10000 with a timeout of 60000 moves to prepend() at the first tick at or
            // after 70000.
            if (state is CodeState.TimedState && System.currentTimeMillis() >= state.startTime + state.timeoutMillis) {
                updateCodeState(state.prepend())
            }
            refreshUi()
            // The tick reposts itself, so it keeps running every second until restartTimer or
            // detachView removes it.
            timerHandler.postDelayed(this, TICK_MILLIS)
        }
    }

    protected fun addDisposable(disposable: Disposable) = addSubscription(disposable)

    /** Runs on the main thread with the screen's progress shown until it ends. */
    protected fun <T : Any> Observable<T>.withProgress(): Observable<T> =
        observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doOnTerminate { hideLoading() }

    /** Sends the code again; by default the state moves on to its next one. */
    override fun resendCode() {
        // The base only advances the state. Restarting the timer puts the next tick a full second
        // after the resend.
        updateCodeState(codeStateHolder.currentState.prepend())
        restartTimer()
        refreshUi()
    }

    /**
     * The setter's auto-submit and the continue button both arrive here, so overriding confirmCode
     * covers both paths.
     */
    override fun submitCode(code: String) = confirmCode(code)

    /** A 2FA code signs in with it; the other steps confirm it with the server (subclasses). */
    protected open fun confirmCode(code: String) {
        val step = verifyStep
        // Steps other than AuthStep do nothing here unless a subclass overrides this method.
        if (step is VerifyStep.AuthStep) launchAuth(step.authState.withCode(code))
    }

    protected fun launchAuth(request: AuthRequest) = startAuth(request)

    /**
     * A confirmed phone or email goes on with the sign-up: the server's next step (sign in, the
     * existing profile, registration), else the fields the sign-up still needs.
     */
    protected open fun onCodeConfirmed(vkAuthConfirmResponse: ConfirmResponse) {
        // A confirmation for any step other than ValidationStep is ignored.
        val step = verifyStep as? VerifyStep.ValidationStep ?: return
        val profile = vkAuthConfirmResponse.profile
        if (vkAuthConfirmResponse.restrictedSubject.isNotEmpty() && profile != null) {
            // The phone is linked to another, unavailable account: the user uses it in this sign-up or another one
            signUpData().sessionToken = vkAuthConfirmResponse.sid
            return signUpRouter().onProfileChosen(profile, step.validationData.phone, vkAuthConfirmResponse.restrictedSubject)
        }
        val nextStep = vkAuthConfirmResponse.nextStep
        // When the server names a next step, the strategy handles it. Otherwise sign-up starts
        // with the fields the server still asks for.
        if (nextStep != null) {
            PhoneConfirmedStrategy(context, signUpData(), signUpRouter(), StrategyInfo.DEFAULT)
                .handlePhoneConfirmed(PhoneConfirmedInfo(step.validationData, vkAuthConfirmResponse, this, nextStep))
        } else {
            AuthLib.flow.startSignUp(
                vkAuthConfirmResponse.signUpFields,
                vkAuthConfirmResponse.sid,
                vkAuthConfirmResponse.signUpIncompleteFieldsModel,
                this
            )
        }
    }

    protected fun onCodeConfirmError(sid: String, throwable: Throwable) {
        // The throwable is mapped to an error that the view shows. The sid is not used in this
        // method.
        view?.showCommonError(VkErrorMapper.toVkError(context, throwable))
    }

    /** The code's sign-in, as the other screens run theirs: a blocked account gets the ban page. */
    override fun runAuth(authObservable: Observable<ApiResponse>) = executeAuth(authObservable.withProgress(), null, null)

    companion object {
        // The presenter's saved state uses the same key as the fragment's argument for the code
        // state, but the two are stored in different bundles.
        private const val KEY_CODE_STATE = "codeState"
        private const val TICK_MILLIS = 1000L
    }
}

/** The name the email code presenter knows this base by. */
typealias RetryViewImpl<V> = BaseCodePresenter<V>
