/*
 * Provides the shared code-entry screen. onCreate reads the screen data from the arguments, and
 * onViewCreated builds the header, buttons and code input, attaches the presenter and streams
 * typed text into presenter.phoneCode. The presenter drives the screen back through
 * showCountrySelector, showProgress and the error methods, each of which does nothing once the
 * view is gone. onDestroyView disposes the stream and drops every view helper. The companion
 * writes the bundle that readScreenDataFromArgs expects; createBundle applies the screen's extras
 * last, so an extra with a common key replaces that key's value.
 */
package app.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.auth.ui.BaseFragment
import app.tracking.TrackingElementName
import app.valvato.TextChangeEvent
import app.verification.CodeInputSwitcher
import auth.code.ui.CodeButtonsController
import auth.code.ui.CodeHeaderBinder
import auth.code.ui.CodeInputStateController
import authui.R
import com.vk.auth.ui.VkLoadingButton
import device.KeyboardUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import stats.AuthSupportType

/**
 * Base of the code-entry screens: reads the masked phone, validation sid, step and code state from
 * its arguments, shows the code state (title, timer, retry) and hands the entered code and the
 * clicks to its presenter.
 */
abstract class BaseVerifyFragment<P : PhoneCodeView<*>> : BaseFragment<P>(), PhoneEntryView {

    /**
     * These lateinit fields are set in readScreenDataFromArgs before super.onCreate. Reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var phoneMask: String
    protected lateinit var validationSid: String
    protected lateinit var verifyStep: VerifyStep
    protected var codeState: CodeState? = null
    protected var username: String? = null
    protected var checkType: Int = 0
    protected var allowResend: Boolean = true

    protected val sid: String
        get() = validationSid

    protected val step: VerifyStep
        get() = verifyStep

    protected fun currentStep(): VerifyStep = verifyStep

    protected fun codeState(): CodeState? = codeState

    fun requirePresenter(): P = presenter

    /**
     * The view helpers below exist only from onViewCreated to onDestroyView, which is why every
     * use of them is null-safe.
     */
    private var header: CodeHeaderBinder? = null
    private var buttons: CodeButtonsController? = null
    private var inputState: CodeInputStateController? = null
    private var codeInput: CodeInputSwitcher? = null
    private var continueButton: VkLoadingButton? = null
    private var textSubscription: Disposable? = null

    /** The screen for the auth statistics; the screens name it in one of these three members. */
    open val analyticScreen: AuthSupportType
        get() = getVerificationType()

    /**
     * By default analyticScreen, getVerificationType and getLibVerifyType chain down to
     * VERIFICATION_PHONE_VERIFY. Overriding any one link changes what the links above it return.
     */
    open fun getVerificationType(): AuthSupportType = getLibVerifyType()

    open fun getLibVerifyType(): AuthSupportType = AuthSupportType.VERIFICATION_PHONE_VERIFY

    override fun getAnalyticsScreen(): AuthSupportType? = analyticScreen

    /** The screens create their presenter in createPresenter or in constructPresenter. */
    override fun createPresenter(savedInstanceState: Bundle?): P = constructPresenter(savedInstanceState)

    /**
     * A screen that overrides neither createPresenter nor this method fails here at creation.
     */
    protected open fun constructPresenter(savedInstanceState: Bundle?): P =
        throw UnsupportedOperationException("${javaClass.name} creates no presenter")

    /** Attaches the presenter to this screen; the screens override one of these three. */
    open fun attachPresenter() = initInjection()

    /**
     * The default chain ends in an empty bindView, so a screen must override one link for the
     * presenter to be attached.
     */
    open fun initInjection() = bindView()

    open fun bindView() {}

    open fun readScreenDataFromArgs() {
        val args = requireArguments()
        phoneMask = args.getString(KEY_PHONE_MASK).orEmpty()
        validationSid = args.getString(KEY_SID).orEmpty()
        // A missing step throws at once. createArgs always writes it, because its step parameter
        // is non-null.
        verifyStep = args.getParcelable(KEY_STEP)!!
        codeState = args.getParcelable(KEY_CODE_STATE)
        username = args.getString(KEY_USERNAME)
        checkType = args.getInt(KEY_CHECK_TYPE)
        // When the key is missing, resending is allowed.
        allowResend = args.getBoolean(KEY_ALLOW_RESEND, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The arguments are read before super.onCreate, so the fields are already set while the
        // base onCreate runs.
        readScreenDataFromArgs()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateLayout(inflater, container, R.layout.vk_auth_code_fragment)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = CodeHeaderBinder(view, phoneMask)
        // The layout's root must be a ConstraintLayout, or this cast throws. Both back callbacks
        // lead to onBackClicked.
        buttons = CodeButtonsController(
            view as ConstraintLayout,
            { onBackClicked() },
            { onResendClicked() },
            { onBackClicked() },
            null
        )
        val input = CodeInputSwitcher(view.findViewById<EditText>(R.id.code_edit_text), view.findViewById(R.id.code_cells))
        codeInput = input
        inputState = CodeInputStateController(input)
        continueButton = view.findViewById(R.id.continue_btn)
        continueButton?.setOnClickListener { onNextClicked() }
        // The presenter is attached before the text stream is subscribed, so the first text event
        // already has a presenter to go to.
        attachPresenter()
        textSubscription = getPhoneNumberChanges().subscribe { event ->
            val code = event.text.toString()
            // The continue button follows whether the field is empty, not whether the code is
            // complete.
            if (code.isEmpty()) buttons?.disableContinue() else buttons?.enableContinue()
            // a code restored with the view (Back from a later screen) is not sent again
            if (isResumed) presenter.phoneCode = code
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (presenter as? BaseCodePresenter<*>)?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The stream is disposed before the presenter detaches, so no typed text reaches a
        // detached presenter. The fields are then nulled so the old views can be freed.
        textSubscription?.dispose()
        presenter.detachView()
        header = null
        buttons = null
        inputState = null
        codeInput = null
        continueButton = null
        super.onDestroyView()
    }

    override fun showCountrySelector(state: CodeState) {
        header?.bindCodeState(state)
        buttons?.setCodeState(state)
        // The length is 0 when the presenter is not a BaseCodePresenter.
        inputState?.setCodeState(state, (presenter as? BaseCodePresenter<*>)?.getCodeLength() ?: 0)
    }

    /**
     * Before the view exists this returns an empty stream, which completes at once without events.
     */
    override fun getPhoneNumberChanges(): Observable<TextChangeEvent> =
        codeInput?.textChanges() ?: Observable.empty()

    override fun hideKeyboard() = KeyboardUtils.hide(activity)

    override fun showPhoneError(messageRes: String) {
        codeInput?.setError(messageRes)
    }

    override fun showCustomError(messageResId: String, isSnack: Boolean) {
        if (isSnack) showToast(messageResId) else showError(messageResId)
    }

    override fun onResendClicked() = presenter.resendCode()

    /**
     * The code is submitted whatever its length, even when empty. When the code length is unknown,
     * this is the only way to submit.
     */
    override fun onNextClicked() = presenter.submitCode(codeInput?.getCode().orEmpty())

    override fun onBackClicked() {
        activity?.onBackPressed()
    }

    override fun showProgress(isProgress: Boolean) {
        continueButton?.setLoading(isProgress)
        // The input is disabled while the progress shows, so no code can be typed during a
        // request.
        codeInput?.setEnabled(!isProgress)
    }

    override fun trackingElements(): List<Pair<TrackingElementName, () -> String>>? = null

    companion object {
        private const val KEY_PHONE_MASK = "phoneMask"
        private const val KEY_SID = "validationSid"
        private const val KEY_STEP = "verifyStep"
        private const val KEY_CODE_STATE = "codeState"
        private const val KEY_USERNAME = "username"
        private const val KEY_CHECK_TYPE = "checkType"
        private const val KEY_ALLOW_RESEND = "allowResend"

        /**
         * The arguments of a code screen; checkType 1 is the libverify check, 0 a code the server
         * sends.
         */
        fun createArgs(
            phoneMask: String,
            validationSid: String,
            step: VerifyStep,
            codeState: CodeState?,
            username: String? = null,
            checkType: Int = 0,
            allowResend: Boolean = true
        ): Bundle = Bundle().apply {
            // Every key is written, nulls included, so readScreenDataFromArgs finds a null
            // username or code state rather than a missing key.
            putString(KEY_PHONE_MASK, phoneMask)
            putString(KEY_SID, validationSid)
            putParcelable(KEY_STEP, step)
            putParcelable(KEY_CODE_STATE, codeState)
            putString(KEY_USERNAME, username)
            putInt(KEY_CHECK_TYPE, checkType)
            putBoolean(KEY_ALLOW_RESEND, allowResend)
        }

        /**
         * Takes the defaults: no username, checkType 0, and resending allowed.
         */
        fun createArguments(phoneMask: String, sid: String, step: VerifyStep, codeState: CodeState?): Bundle =
            createArgs(phoneMask, sid, step, codeState)

        /** The arguments with the screen's own extras put in by [extras]. */
        fun createBundle(
            phone: String,
            sid: String,
            screenState: VerifyStep,
            checkType: Int,
            extras: Bundle.() -> Unit
        ): Bundle = createArgs(phone, sid, screenState, null, checkType = checkType).apply(extras)
    }
}

/** The name the libverify screen knows this base by. */
typealias AuthSessionManager<P> = BaseVerifyFragment<P>
