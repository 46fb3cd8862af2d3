/*
 * The view is held from attachView to detachView, and there are two subscription sets: the view's
 * set is cleared on detach, and the presenter's set is disposed in onDestroy. Every router, model
 * and sign-up data accessor reads AuthLib or AuthLibBridge again on each call, so nothing is
 * cached here. startAuth and executeAuth observe their request on the main thread, send a success
 * to AuthLib's callbacks, and sort failures into handler answers, ban routing or a common error on
 * the view. onDestroy has to come last, because after it the disposed set disposes any new
 * subscription at once.
 */
package app.auth.ui

import android.content.Context
import androidx.annotation.StringRes
import app.auth.VkErrorMapper
import app.auth.request.AuthRequest
import app.auth2.AuthFlowRouter
import app.auth2.AuthLib
import app.auth2.AuthLifecycleHandler
import app.auth2.AuthPhoneResult
import app.auth2.AuthStats
import app.auth2.AuthView as AuthModel
import app.auth2.SignUpDataHolder
import auth.errors.AuthAnswerException
import auth.errors.BanException
import auth.model.RequestContext
import authlib.AuthLibBridge
import autherrors.WrongPasswordException
import api.ApiResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject
import superapp.bridge.superappApi

/**
 * Base of the auth screens' presenters: holds the attached view, the application context and the
 * subscriptions (those of the view end on detach, the others on destroy), reaches the auth
 * session's router, data and model through AuthLib and AuthLibBridge, and runs sign-ins.
 *
 * The screens are written in two forms: properties (view, authModel, signUpRouter ...) and getters
 * (getView(), getAuthModel(), signUpRouter() ...); both read the same things. Each screen names
 * itself for the stats in one of the screen-name members (getScreenType, getAuthType, statsScreen
 * ...); the others keep UNKNOWN.
 */
abstract class BaseAuthPresenter<V : AuthView> : AuthPresenter<V> {

    /**
     * Taken once, when the presenter is constructed, from AuthLibBridge, which AccountManager.init
     * initialises.
     */
    protected val context: Context = AuthLibBridge.getAppContext()

    protected val appContext: Context
        get() = context

    protected fun context(): Context = context

    /**
     * The getter is renamed so it does not clash on the JVM with getView() below.
     */
    @get:JvmName("viewOrNull")
    protected var view: V? = null
        private set

    fun getView(): V? = view

    /**
     * Disposed in onDestroy; after that, addSubscription disposes a new subscription as soon as it
     * is added.
     */
    private val disposables = CompositeDisposable()

    /**
     * Cleared rather than disposed on detach, so the set can be used again by the next attached
     * view.
     */
    private val viewDisposables = CompositeDisposable()

    /**
     * The same set that addSubscription fills, so its subscriptions also outlive detach.
     */
    protected val compositeDisposable: CompositeDisposable
        get() = disposables

    /**
     * Reports the screen's clicks; the screens call it statsTracker, analytics or lifecycleHandler.
     */
    protected val statsTracker = AuthLifecycleHandler()

    /**
     * analytics and lifecycleHandler return this same instance, so counts and state are shared.
     */
    protected val analytics: AuthLifecycleHandler
        get() = statsTracker

    protected val lifecycleHandler: AuthLifecycleHandler
        get() = statsTracker

    open fun lifecycleKind(): AuthLifecycleHandler.Kind = AuthLifecycleHandler.Kind.UNKNOWN

    open fun statsScreen(): AuthStats.Screen = AuthStats.Screen.UNKNOWN

    open fun getScreenType(): AuthLifecycleHandler.ScreenType = AuthLifecycleHandler.ScreenType.UNKNOWN

    open fun getEnterType(): AuthLifecycleHandler.EnterType = AuthLifecycleHandler.EnterType.UNKNOWN

    open fun getAuthType(): AuthLifecycleHandler.Screen = AuthLifecycleHandler.Screen.UNKNOWN

    open fun getAnalyticsScreen(): AuthLifecycleHandler.AnalyticsScreen = AuthLifecycleHandler.AnalyticsScreen.UNKNOWN

    /**
     * Renamed so the getter does not clash with getAnalyticsScreen() on the JVM.
     */
    @get:JvmName("analyticsScreenValue")
    protected val analyticsScreen: AuthLifecycleHandler.AnalyticsScreen
        get() = getAnalyticsScreen()

    open val source: AuthStats.Source = AuthStats.Source.UNKNOWN

    /**
     * The router of the running auth flow (AuthLib's config).
     */
    @get:JvmName("signUpRouterValue")
    protected val signUpRouter: AuthFlowRouter
        get() = AuthLib.router

    /**
     * This and the other router accessors all return AuthLib.router, read again on every call.
     */
    protected fun signUpRouter(): AuthFlowRouter = AuthLib.router

    @get:JvmName("authRouterValue")
    protected val authRouter: AuthFlowRouter
        get() = AuthLib.router

    protected fun authRouter(): AuthFlowRouter = AuthLib.router

    protected fun getRouter(): AuthFlowRouter = AuthLib.router

    /**
     * Where the screen's Action goes (the router's dispatch).
     */
    @get:JvmName("actionRouterValue")
    protected val actionRouter: AuthFlowRouter
        get() = AuthLib.router

    protected fun getActionDispatcher(): AuthFlowRouter = AuthLib.router

    /**
     * How the running sign-in started (the sign-up data's meta info).
     */
    protected fun getInitArgs(): AuthPhoneResult = signUpData().metaInfo

    /**
     * Forgets the login the running sign-up kept (the user said the account is not theirs).
     */
    fun interface LoginStore {
        fun forget(sid: String)
    }

    /**
     * The returned store writes null to signUpData().login; each call builds a new store.
     */
    protected fun getLoginStore(): LoginStore = LoginStore { signUpData().login = null }

    /**
     * The running sign-in as the password screens read it: where it started and how.
     */
    protected inner class IdentityState {
        /**
         * Read through authModel on every access, so it always reflects the host's current model.
         */
        val authSource: String?
            get() = authModel.getAuthSource()

        val authPhoneResult: AuthPhoneResult
            get() = signUpData().metaInfo

        /**
         * Writes to the same meta info that startAuth and executeAuth overwrite when they get a
         * result.
         */
        fun setAuthPhoneResult(result: AuthPhoneResult) {
            signUpData().metaInfo = result
        }
    }

    /**
     * A new wrapper on each call, but all of them read the same holder, so no state is lost
     * between them.
     */
    protected fun identityState(): IdentityState = IdentityState()

    /**
     * A request the screen waits on answers on the main thread.
     */
    protected fun <T : Any> Observable<T>.requestAuth(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

    /**
     * What the running sign-up collected so far.
     */
    protected fun signUpData(): SignUpDataHolder = AuthLib.signUpDataHolder

    /**
     * The host's auth model.
     */
    @get:JvmName("authModelValue")
    protected val authModel: AuthModel
        get() = AuthLibBridge.authView()

    /**
     * Every model accessor here calls AuthLibBridge.authView() again rather than keeping a
     * reference.
     */
    protected fun getAuthModel(): AuthModel = AuthLibBridge.authView()

    @get:JvmName("authViewValue")
    protected val authView: AuthModel
        get() = AuthLibBridge.authView()

    @get:JvmName("signUpModelValue")
    protected val signUpModel: AuthModel
        get() = AuthLibBridge.authView()

    protected fun signUpModel(): AuthModel = AuthLibBridge.authView()

    override fun attachView(view: V) {
        // A second attach replaces the view and keeps the view subscriptions already added.
        this.view = view
    }

    override fun detachView() {
        // Cleared before the view is dropped, so pending view subscriptions stop before they could
        // reach a null view.
        viewDisposables.clear()
        view = null
    }

    override fun onDestroy() {
        // Disposed rather than cleared, so this presenter cannot run requests afterwards.
        disposables.dispose()
    }

    /**
     * Resolved with the application context, so it works without an attached view.
     */
    protected fun getString(@StringRes resId: Int): String = context.getString(resId)

    /**
     * Bound to the presenter's life, not the view's, so the subscription survives detachView.
     */
    protected fun addSubscription(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected fun addViewSubscription(disposable: Disposable) {
        viewDisposables.add(disposable)
    }

    /**
     * What a screen does with a refused sign-in; by default it shows the answer's message.
     */
    open inner class AuthResultHandler {

        open fun handleAuthAnswer(authState: AuthRequest, answer: RequestContext) {
            // A blank message falls back to the error code: an empty errorMessage with errorCode
            // "invalid_client" shows "invalid_client". Nothing is shown while no view is attached.
            view?.showError(answer.errorMessage.ifBlank { answer.errorCode })
        }
    }

    /**
     * Signs in with [request] on the OAuth host. The answer goes to AuthLib's callbacks; a refused
     * sign-in goes to [handler], any other failure to the view. [authPhoneResult] becomes the
     * session's meta info.
     */
    protected fun startAuth(
        request: AuthRequest,
        handler: AuthResultHandler = AuthResultHandler(),
        authPhoneResult: AuthPhoneResult? = null
    ) {
        // Set before the request is sent; a null value keeps the current meta info.
        authPhoneResult?.let { signUpData().metaInfo = it }
        // Held in the presenter's set, so a result that arrives after detach still reaches
        // AuthLib's callbacks, while view errors are silently dropped.
        addSubscription(
            superappApi.auth.authorize(request, null, true, null, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { authResult -> onAuthSuccess(authResult) },
                    { error -> onAuthError(request, handler, error) }
                )
        )
    }

    /**
     * Same as startAuth; both names are kept for the screens that call them.
     */
    protected fun sendAuthRequest(
        request: AuthRequest,
        handler: AuthResultHandler = AuthResultHandler(),
        authPhoneResult: AuthPhoneResult? = null
    ) = startAuth(request, handler, authPhoneResult)

    protected fun handleRequest(request: AuthRequest) = startAuth(request)

    /**
     * Runs a sign-in the screen built (an exchange-token login, ...) with [authPhoneResult] as the
     * session's meta info. The answer goes to AuthLib's callbacks, then to [onAuthAnswerReceived];
     * a refused sign-in to [handler] when given, any other failure to the view.
     */
    protected fun executeAuth(flow: Observable<ApiResponse>, handler: AuthResultHandler?, authPhoneResult: AuthPhoneResult?) {
        // Set before subscribing, exactly as in startAuth.
        authPhoneResult?.let { signUpData().metaInfo = it }
        // Unlike startAuth, there is no WrongPasswordException mapping here, and an
        // AuthAnswerException with a null handler goes to the view as a common error.
        addSubscription(
            flow.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { authResult -> onAuthSuccess(authResult); onAuthAnswerReceived(authResult) },
                    { error ->
                        if (error is AuthAnswerException && handler != null) handler.handleAuthAnswer(error.authState, error.answer)
                        else if (error is BanException) authRouter.onUserBanned(error.banInfo)
                        else view?.showCommonError(VkErrorMapper.toVkError(context, error))
                    }
                )
        )
    }

    /** A sign-in of [executeAuth] succeeded (after AuthLib's callbacks heard of it). */
    protected open fun onAuthAnswerReceived(authAnswer: ApiResponse) {}

    /**
     * Every callback registered with AuthLib gets the raw response.
     */
    private fun onAuthSuccess(authResult: ApiResponse) {
        AuthLib.notifyCallbacks { it.onAuthResult(authResult) }
    }

    /**
     * A WrongPasswordException is rewrapped as an "invalid_client" answer, so the handler sees the
     * same shape as a server refusal; a null message becomes an empty description.
     */
    private fun onAuthError(request: AuthRequest, handler: AuthResultHandler, error: Throwable) {
        when (error) {
            is AuthAnswerException -> handler.handleAuthAnswer(error.authState, error.answer)
            is WrongPasswordException -> handler.handleAuthAnswer(
                request,
                RequestContext(JSONObject().put("error", "invalid_client").put("error_description", error.message.orEmpty()))
            )
            // A blocked account gets the ban page with the server's message.
            is BanException -> authRouter.onUserBanned(error.banInfo)
            else -> view?.showCommonError(VkErrorMapper.toVkError(context, error))
        }
    }
}
