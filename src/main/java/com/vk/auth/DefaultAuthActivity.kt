/*
 * Hosts the auth screens in one fragment container and ties them to AuthLib's shared state.
 * onCreate reads the intent extras first, then builds the router and an AuthConfig around it. It
 * registers that config with AuthLib before the framework restores fragments, then either runs an
 * outside provider's flow or, on a fresh start, picks the first screen. Results arrive through
 * authListener, activationCallback and the sign-up requests, and every success goes through
 * finishWithResult. onDestroy reads the flag that finishWithResult sets to tell a completed run
 * from a cancel. The companion's put helpers fill the extras that handleIntent reads.
 */
package com.vk.auth

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import api.ApiResponse
import app.auth.VkErrorMapper
import app.auth.ui.AuthView
import app.auth2.AuthConfig
import app.auth2.AuthFlowRouter
import app.auth2.AuthLib
import app.auth2.AuthListener2
import app.phone.verification.AuthExitReason
import app.tracking.TrackingElementName
import auth.flow2.RegistrationTrackingElement
import auth.flow2.ScreenToOpen
import authflow.ValidatePhoneData
import mk.ThemeIds
import oauth.OAuthActivationCallback
import oauth.OAuthPresenter
import oauth.VkOAuthRouterInfo
import res.R
import superapp.bridge.ServiceLocator
import auth.flow2.AuthFlowRouter as FlowRouter

/**
 * The auth host: one container for the auth screens. It builds its router ([createRouter]), starts
 * AuthLib with an AuthConfig of that router and opens what its intent asks: an outside provider's
 * flow (VkOAuthRouterInfo, run by OAuthPresenter), the code step of a validated phone
 * (ValidatePhoneData), or the start screen. A sign-in delivered to the AuthLib listeners ends it
 * with RESULT_OK.
 */
open class DefaultAuthActivity : AppCompatActivity() {

    /**
     * Set once in onCreate before any other member reads it; being lateinit, a read before that
     * throws. Subclasses can read it but cannot replace it.
     */
    protected lateinit var router: AuthFlowRouter
        private set

    /**
     * The config this activity gave AuthLib, kept so that onResume can make it current again and
     * onDestroy releases this same one.
     */
    private var authConfig: AuthConfig? = null

    /**
     * Set only when the intent carried router info; otherwise null, and onActivityResult and
     * onDestroy skip it.
     */
    private var oAuthPresenter: OAuthPresenter? = null

    /**
     * Set by a sign-in result or a provider activation, but not by onAlreadyLinked; read through
     * isAuthCompleted.
     */
    private var authCompleted = false

    /** Ended with RESULT_OK: a sign-in, a confirmed phone or an outside service's activation. */
    private var finishedWithResult = false

    /**
     * Filled by handleIntent before the router exists. A non-null routerInfo sends onCreate down
     * the outside-provider path instead of attachPresenterData.
     */
    protected var routerInfo: VkOAuthRouterInfo? = null
    protected var validatePhoneData: ValidatePhoneData? = null
    protected var screenToOpen: ScreenToOpen? = null
    /**
     * A signed-in user's phone check. When present, it picks the first screen in
     * attachPresenterData and makes every onNext end the activity.
     */
    private var confirmation: app.phone.verification.VerificationOutcome? = null
    /**
     * Empty when the intent had no tracking list, so trackingElements() returns an empty list and
     * never null.
     */
    private var trackingElements: List<RegistrationTrackingElement> = emptyList()

    /** What the activity's router is to screens that ask for the current presenter. */
    inner class PresenterHolder {
        // Reads the field at call time, so a holder made early still returns the router once
        // onCreate has set it.
        fun current(): AuthFlowRouter = router
    }

    fun presenterHolder() = PresenterHolder()

    fun isAuthCompleted(): Boolean = authCompleted

    /** The tracking elements the opener gave, as the funnel reports them. */
    fun trackingElements(): List<Pair<TrackingElementName, () -> String>> =
        trackingElements.map { element -> element.name to { element.value } }

    /**
     * Registered with AuthLib in onCreate and removed in onDestroy, so it hears results only while
     * this activity is alive.
     */
    private val authListener = object : AuthListener2 {
        override fun onAuthResult(authResult: ApiResponse) {
            // The flag and the kept session are set before finishWithResult, so isAuthCompleted
            // already reads true while the activity is finishing.
            authCompleted = true
            AuthLib.keepSession(authResult)
            finishWithResult()
        }

        /**
         * A filled sign-up step of this activity's flow: the sign-up's next step, or the new
         * user's sign-in after the last. A signed-in user's phone check that opened this activity
         * ends it once its code is confirmed; one run in this open activity closes its code step.
         */
        override fun onNext() {
            // A confirmation intent takes priority: any onNext then ends the activity with
            // RESULT_OK, whatever router is current.
            if (confirmation != null) {
                finishWithResult()
            } else if (AuthLib.router === router) {
                // With the code screen on top, popping the back stack returns to the screen under
                // it instead of moving the sign-up on.
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) is app.phoneverification.PhoneVerificationFragment) {
                    supportFragmentManager.popBackStack()
                } else if (AuthLib.signUpDataHolder.sessionToken != null) AuthLib.flow.onStepDone(signUpAuth)
            }
        }
    }

    /**
     * Holds the sign-up sign-in subscriptions; onDestroy disposes it, so an answer that arrives
     * later is not handled by a destroyed activity.
     */
    private val signUpRequests = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /** Runs the new user's sign-in; its answer goes to the AuthLib listeners, a ban to the ban page, another error is shown. */
    private val signUpAuth = object : app.auth2.AuthActionsDelegate {
        // Answers are moved to the main thread, because the error branch shows a toast or opens a
        // router screen. A success is sent to every AuthLib listener, this activity's authListener
        // included, which then keeps the session and finishes.
        override fun runAuth(authObservable: io.reactivex.rxjava3.core.Observable<ApiResponse>) {
            signUpRequests.add(authObservable.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                { result -> AuthLib.notifyCallbacks { it.onAuthResult(result) } },
                { e -> if (e is auth.errors.BanException) router.onUserBanned(e.banInfo) else oAuthView.showToast(VkErrorMapper.toVkError(this@DefaultAuthActivity, e).text) }
            ))
        }
    }

    /**
     * Given to OAuthPresenter in startOAuth; it reports how the outside provider's activation
     * ended.
     */
    private val activationCallback = object : OAuthActivationCallback {
        override fun onActivationSuccess() {
            authCompleted = true
            finishWithResult()
        }

        // Still finishes with RESULT_OK but leaves authCompleted false, so only isAuthCompleted
        // tells this case apart from an activation.
        override fun onAlreadyLinked() {
            finishWithResult()
        }

        // Finishes without a result, so onDestroy reports the router's cancel to the listeners.
        override fun onAuthError(error: VkErrorMapper.VkError) {
            Toast.makeText(this@DefaultAuthActivity, error.text, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /** The outside sign-in's view: its error is shown as the activation's are, and the activity ends. */
    private val oAuthView = object : AuthView {
        override fun showError(message: String) {
            showToast(message)
            finish()
        }

        override fun showCommonError(error: VkErrorMapper.VkError) = showError(error.text)

        override fun showToast(message: String) = Toast.makeText(this@DefaultAuthActivity, message, Toast.LENGTH_LONG).show()

        // Every dialog request, with its buttons, becomes the error toast and ends the activity;
        // neither onPositive nor onNegative is ever run.
        override fun showDialog(title: String, message: String, positiveButton: String, negativeButton: String?,
                                singleTask: Boolean, onPositive: () -> Unit, onNegative: () -> Unit) = showError(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Intent extras are read first, because the router-info branch and attachPresenterData
        // below depend on the fields this fills.
        handleIntent(intent)
        // The theme is set before super.onCreate so that it applies both to restored views and to
        // new ones.
        onPrepareCreate(savedInstanceState)
        router = createRouter()
        val config = AuthConfig.Builder(this, savedInstanceState).withRouter(router).build()
        authConfig = config
        // Before super.onCreate, which restores the screens (e.g. after a rotation): their presenters read the config.
        AuthLib.init(this, config, savedInstanceState)
        super.onCreate(savedInstanceState)
        // The container is made in code with the id that every router and the account chooser put
        // their fragments into.
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        AuthLib.addCallback(authListener)
        setupViews()
        val info = routerInfo
        // An outside provider's flow runs even on a restore and gets the saved state. The first
        // screen opens only on a fresh start, because restored fragments already show the earlier
        // screen.
        if (info != null) {
            startOAuth(info, savedInstanceState)
        } else if (savedInstanceState == null) {
            attachPresenterData()
        }
    }

    /** Runs before the activity is set up; sets the theme. */
    protected open fun onPrepareCreate(savedInstanceState: Bundle?) {
        setTheme(getThemeRes())
    }

    /**
     * Picks the theme from the shared theme config on each call; a subclass can return a fixed
     * theme instead.
     */
    protected open fun getThemeRes(): Int =
        if (ServiceLocator.themeConfig().useAlternativeTheme()) ThemeIds.THEME_ALTERNATIVE else ThemeIds.THEME_DEFAULT

    /** Reads what the opener put into the intent. */
    protected open fun handleIntent(intent: Intent?) {
        // A null intent leaves every field at its default, so attachPresenterData falls through to
        // the saved-accounts or start-screen branch.
        intent ?: return
        routerInfo = intent.getParcelableExtra(KEY_ROUTER_INFO)
        validatePhoneData = intent.getParcelableExtra(KEY_VALIDATE_PHONE_DATA)
        // A missing or wrongly typed extra gives null through the safe cast instead of throwing.
        screenToOpen = intent.getSerializableExtra(KEY_SCREEN_TO_OPEN) as? ScreenToOpen
        confirmation = intent.getParcelableExtra(KEY_CONFIRMATION)
        trackingElements = intent.getParcelableArrayListExtra<RegistrationTrackingElement>(KEY_TRACKING_ELEMENTS).orEmpty()
    }

    /** The router of the auth screens; the kit's own activity hosts VkAuthRouter. */
    protected open fun createRouter(): AuthFlowRouter =
        FlowRouter(this, supportFragmentManager, R.id.fragment_container)

    /**
     * A hook for subclasses, called after the container exists and the listener is registered;
     * here it does nothing.
     */
    protected open fun setupViews() {}

    /** Opens the first screen: a validated phone's code step, the saved accounts' chooser, else the start screen. */
    protected open fun attachPresenterData() {
        val data = validatePhoneData
        // Branches are tried in order, so phone data wins over a confirmation, which wins over a
        // Secondary request, which wins over saved accounts. An intent with both phone data and a
        // confirmation opens only the phone's code step. The last branch falls back to
        // openEnterPhone when the router is not a FlowRouter.
        when {
            data != null -> router.onPhoneValidation(data)
            // Only a router that is an app.phone.verification.AuthRouter opens the confirmation;
            // with any other router this branch opens nothing.
            confirmation != null -> (router as? app.phone.verification.AuthRouter)?.openConfirmation(confirmation!!)
            screenToOpen == ScreenToOpen.Secondary -> router.openEnterPhone()
            // Saved accounts on the device open the account chooser under the tag
            // "EXCHANGE_LOGIN". commitAllowingStateLoss lets the commit go through even after
            // state was saved.
            authlib.AuthLibBridge.savedUsers.listSavedUsers(this).isNotEmpty() -> supportFragmentManager.beginTransaction().replace(R.id.fragment_container, accountchooser.AccountChooserFragment(), "EXCHANGE_LOGIN").commitAllowingStateLoss()
            else -> (router as? FlowRouter)?.openStartScreen(false) ?: router.openEnterPhone()
        }
    }

    /**
     * The view is attached before the flow starts, so errors raised while starting already reach
     * oAuthView. A jalsaVelInfo payload takes the silent path, which gets no saved state; the full
     * flow receives it.
     */
    private fun startOAuth(info: VkOAuthRouterInfo, savedInstanceState: Bundle?) {
        val presenter = OAuthPresenter(info.oAuthService, info.goal, activationCallback, info.args)
        oAuthPresenter = presenter
        presenter.attachView(oAuthView)
        val silentInfo = info.jalsaVelInfo
        if (silentInfo != null) {
            presenter.startSilentOAuthFlow(this, silentInfo)
        } else {
            presenter.startOAuthFlow(this, savedInstanceState)
        }
    }

    /**
     * The only place that sets RESULT_OK; the flag set here stops onDestroy from reporting a
     * cancel.
     */
    private fun finishWithResult() {
        finishedWithResult = true
        setResult(RESULT_OK)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result, whatever its request code, to the provider's presenter when one
        // exists.
        oAuthPresenter?.onActivityResult(requestCode, resultCode, data)
    }

    /** Back on top (a provider's auth activity over it has ended and released its config): its own flow is current again. */
    override fun onResume() {
        super.onResume()
        authConfig?.let { AuthLib.setConfig(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // AuthLib's state is written into the same bundle that AuthConfig.Builder and AuthLib.init
        // receive on the next onCreate.
        AuthLib.saveState(outState)
    }

    override fun onDestroy() {
        // The listener is removed first, so the cancel sent below goes to the flow's other
        // listeners but not to this activity's own.
        AuthLib.removeCallback(authListener)
        signUpRequests.dispose()
        oAuthPresenter?.onDestroy()
        authConfig?.let { AuthLib.release(it) }
        // Left with no result (Back on its first screen, a provider's error or cancel): its flow's listeners hear the router's cancel.
        if (isFinishing && !finishedWithResult) AuthLib.notifyCallbacks { it.onFailure(AuthExitReason.CANCEL_ROUTER) }
        super.onDestroy()
    }

    companion object {
        /**
         * Extra keys shared by the put helpers and handleIntent; a key changed on only one side
         * leaves that field null.
         */
        private const val KEY_ROUTER_INFO = "vk_auth_router_info"
        private const val KEY_VALIDATE_PHONE_DATA = "vk_auth_validate_phone_data"
        private const val KEY_SCREEN_TO_OPEN = "vk_auth_screen_to_open"
        private const val KEY_TRACKING_ELEMENTS = "vk_auth_tracking_elements"
        private const val KEY_CONFIRMATION = "vk_auth_phone_confirmation"

        /** An outside provider's flow for the auth activity to run. */
        @JvmStatic
        fun putRouterInfo(intent: Intent, info: VkOAuthRouterInfo): Intent = intent.putExtra(KEY_ROUTER_INFO, info)

        /** A validated phone whose code step the auth activity opens. */
        @JvmStatic
        fun putData(intent: Intent, data: ValidatePhoneData): Intent = intent.putExtra(KEY_VALIDATE_PHONE_DATA, data)

        /** A signed-in user's phone check whose code step the auth activity opens. */
        @JvmStatic
        fun putConfirmation(intent: Intent, outcome: app.phone.verification.VerificationOutcome): Intent =
            intent.putExtra(KEY_CONFIRMATION, outcome)

        /** The tracking elements the funnel reports with the auth screens. */
        @JvmStatic
        fun putScopes(intent: Intent, elements: List<RegistrationTrackingElement>): Intent =
            intent.putParcelableArrayListExtra(KEY_TRACKING_ELEMENTS, ArrayList(elements))

        /**
         * Does the same as putScopes, under another name.
         */
        @JvmStatic
        fun setTrackingElementsInfo(intent: Intent, elements: List<RegistrationTrackingElement>): Intent =
            putScopes(intent, elements)

        /**
         * The screen is stored as a Serializable and read back with a safe cast in handleIntent.
         */
        @JvmStatic
        fun putScreenToOpen(intent: Intent, screen: ScreenToOpen): Intent = intent.putExtra(KEY_SCREEN_TO_OPEN, screen)
    }
}
