/*
 * Runs a sign-in or account link through one external service, chosen at construction: init builds
 * a per-service handler whose callbacks lead back into the presenter. A handler that returns an
 * authorization code goes through handleSuccessOAuth. For AUTH and WIDGET_OAUTH that method builds
 * an AuthRequest, and for ACTIVATION it registers the account through the settings API and reports
 * to the OAuthActivationCallback. The VK handler instead yields an AuthInfoItem, which is
 * exchanged through AuthHelper.authBySilentToken. The host starts the flow with startOAuthFlow or
 * startSilentOAuthFlow and must forward onActivityResult so the handler can finish; subscriptions
 * are added to compositeDisposable.
 */
package oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.auth.VkErrorMapper
import app.auth.ui.AuthView
import app.auth.ui.BaseAuthPresenter
import app.auth2.AuthLifecycleHandler
import app.ext.addTo
import app.oauth.EsiaOAuthHandler
import app.oauth.MailRuOAuthHandler
import app.oauth.OAuthCallback
import app.oauth.OkOAuthHandler
import app.oauth.VkIdOAuthHandler
import app.util.AppLog
import auth.flow2.AuthHelper
import schedulers.SchedulerProvider
import app.auth.request.AuthRequest
import jalsavel.AuthInfoItem
import superapp.bridge.ServiceLocator
import api.ApiException2
import api.ApiResponse
import io.reactivex.rxjava3.core.Observable

class OAuthPresenter(
    service: OAuthService,
    goal: AuthFlowType,
    activateResulter: OAuthActivationCallback,
    private val launchArgs: Bundle? = null
) : BaseAuthPresenter<AuthView>() {
    /**
     * Assigned in init from il.IdentityState.oAuthLauncher(); the same instance goes to every
     * handler and to JalsaVelLauncher's Mail.ru silent login.
     */
    private val authRepository: OAuthLauncher
    /**
     * Called only on the ACTIVATION path; AUTH and WIDGET_OAUTH never reach it.
     */
    private val activateResulter: OAuthActivationCallback
    /**
     * Decides in handleSuccessOAuth what a returned code is for; any goal other than AUTH,
     * WIDGET_OAUTH or ACTIVATION drops the code without a message.
     */
    private val goal: AuthFlowType
    private val service: OAuthService
    /**
     * The handler built in init; it receives onCreate and onActivityResult and calls back into
     * handleSuccessOAuth, authBySilentToken or showError.
     */
    private val authService: OAuthCallback

    // Silent-token flows per service; only Mail.ru has one
    private val jalsaVelHandlers =
        mapOf<OAuthService, (Context, AuthInfoItem) -> Unit>(
            OAuthService.MAILRU to JalsaVelLauncher()
        )

    override fun lifecycleKind(): AuthLifecycleHandler.Kind {
        return AuthLifecycleHandler.Kind.UNKNOWN
    }

    /**
     * The log carries only service and goal, not the message text; with no view attached, the safe
     * call drops the message.
     */
    private fun showError(message: String) {
        AppLog.logDebug("[OAuthPresenter] showError, service=$service, goal=$goal")
        view?.showErrorMessage(message)
    }

    /**
     * Reached from the ESIA, Mail.ru and OK handlers and from JalsaVelLauncher; these services all
     * have a serviceKey, so the !! below holds for them, while VK, which has none, is routed to
     * authBySilentToken instead.
     */
    private fun handleSuccessOAuth(
        code: String,
        state: String?
    ) {
        AppLog.logDebug("[OAuthPresenter] success oauth, service=$service, goal=$goal")
        val params = OAuthParams.create(context(), service)
        when (goal) {
            AuthFlowType.AUTH, AuthFlowType.WIDGET_OAUTH -> {
                // The last argument is true only for WIDGET_OAUTH, so one AuthRequest builder
                // serves both goals.
                handleRequest(
                    AuthRequest.create(
                        service.serviceKey!!,
                        code,
                        params.clientId,
                        params.redirectUrl,
                        state,
                        goal == AuthFlowType.WIDGET_OAUTH
                    )
                )
            }

            AuthFlowType.ACTIVATION -> {
                // The registration result is observed on the main thread, so onActivated and
                // onActivationError run there.
                applyLoading(
                    ServiceLocator.superappApi().settings().registerAccount(
                        code,
                        params.clientId,
                        params.redirectUrl,
                        service.serviceKey!!,
                        state
                    ),
                    false
                ).subscribe(
                    { isActivated ->
                        onActivated(isActivated)
                    },
                    { throwable ->
                        onActivationError(throwable)
                    }
                ).addTo(compositeDisposable)
            }

            else -> {}
        }
    }

    /**
     * A false isActivated means the server refused the link; it is shown as an error.
     */
    private fun onActivated(isActivated: Boolean) {
        AppLog.logDebug("$service activated: $isActivated")
        if (isActivated) activateResulter.onActivationSuccess()
        else activateResulter.onAuthError(VkErrorMapper.VkError(context().getString(res.ResStrings.vk_an_error_occurred), isToast = true, isUnknown = false))
    }

    /**
     * Only the exact pairing of code 8 and that message counts; for example, code 8 with another
     * message, or a null message (the == true check fails), falls through to
     * VkErrorMapper.toVkError and onAuthError.
     */
    private fun onActivationError(throwable: Throwable) {
        AppLog.logException(throwable)
        // Error code 8 with this message means the service is already linked to the account
        if (throwable is ApiException2 && throwable.errorCode() == 8 && throwable.errorMessage()
                ?.contains("user already linked with service") == true
        ) {
            activateResulter.onAlreadyLinked()
            return
        }

        activateResulter.onAuthError(VkErrorMapper.toVkError(context(), throwable))
    }

    /**
     * The handler's Boolean is returned unchanged after logging.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val result: Boolean = authService.onActivityResult(requestCode, resultCode, data)
        AppLog.logDebug("[OAuthPresenter] onActivityResult, service=$service, goal=$goal, resultCode=$resultCode, result=$result")
        return result
    }

    /**
     * Needs authService, so it can only be called after construction; the Activity is handed
     * straight to the handler.
     */
    fun startOAuthFlow(activity: Activity, savedInstanceState: Bundle?) {
        AppLog.logDebug("[OAuthPresenter] onOpenOAuthFlow, service=$service, goal=$goal")
        // The launch arguments (VkOAuthRouterInfo.args, e.g. "vk_start_arg") go to the handler on a
        // first start; a recreated activity passes its saved state instead.
        authService.onCreate(activity, savedInstanceState ?: launchArgs)
    }

    /**
     * The map's lambdas return Unit, so the elvis fires only when the lookup is null. For any
     * service but MAILRU, context is cast to Activity, and a non-Activity context throws
     * ClassCastException.
     */
    fun startSilentOAuthFlow(context: Context, vkJalsaVelInfo: AuthInfoItem) {
        AppLog.logDebug("[OAuthPresenter] onOpenOAuthSilentFlow, service=$service, goal=$goal")
        // A service without a silent flow runs its own sign-in instead
        val authFun = jalsaVelHandlers[service]
        authFun?.invoke(context, vkJalsaVelInfo) ?: startOAuthFlow(context as Activity, null)
    }

    /**
     * Used only by the VK handler; failures go to JalsaVelErrorCallback, which shows them through
     * showError or sends bans to the ban page.
     */
    private fun authBySilentToken(vkJalsaVelInfo: AuthInfoItem) {
        AppLog.logDebug("[OAuthPresenter] doVkAuth")
        val observable = AuthHelper.authBySilentToken(
            context(),
            vkJalsaVelInfo,
            null
        ).observeOn(SchedulerProvider.mainThread())
        val callback = JalsaVelErrorCallback()
        subscribeTo(applyLoading(observable, false), callback)
    }

    /**
     * Only switches delivery to the main thread so that subscribers may touch the view.
     */
    private fun <T : Any> applyLoading(observable: Observable<T>, showLoading: Boolean): Observable<T> =
        observable.observeOn(SchedulerProvider.mainThread())

    /** A sign-in's answer goes to the AuthLib listeners, its error to [callback]. */
    private fun subscribeTo(observable: Observable<ApiResponse>, callback: AuthCallback) {
        observable.subscribe({ callback.onSuccess(it) }, { callback.onError(it) }).addTo(compositeDisposable)
    }

    companion object OAuthPresenterCompanion

    /**
     * An inner class so it can pass the presenter's handleSuccessOAuth and showError to
     * startMailSilentLogin; a silent Mail.ru login thus ends on the same path as the interactive
     * one.
     */
    inner class JalsaVelLauncher : (Context, AuthInfoItem) -> Unit {
        override fun invoke(ctx: Context, silentInfo: AuthInfoItem) {
            authRepository.startMailSilentLogin(
                ctx, silentInfo, this@OAuthPresenter::handleSuccessOAuth, this@OAuthPresenter::showError
            )
        }
    }

    /**
     * Overrides only onError; success handling comes from AuthCallback. Errors that are not bans
     * are mapped with VkErrorMapper, and only their text is shown.
     */
    inner class JalsaVelErrorCallback : AuthCallback() {
        override fun onError(throwable: Throwable) {
            AppLog.logErrorWithThrowable("[OAuthPresenter] authBySilentTokenWithoutCheck", throwable)
            // A blocked account gets the ban page, as on the password screen
            if (throwable is auth.errors.BanException) authRouter.onUserBanned(throwable.banInfo)
            else showError(
                VkErrorMapper.toVkError(context(), throwable).text
            )
        }
    }

    /**
     * Runs after the property initializers, so jalsaVelHandlers already exists; context() is
     * used while building handlers, so it must be available at construction.
     */
    init {
        // Must be assigned before the when below, since each handler's constructor receives it.
        authRepository = il.IdentityState.oAuthLauncher()
        this.service = service
        this.goal = goal
        this.activateResulter = activateResulter
        // Each anonymous handler forwards its callbacks to the presenter. FB and GOOGLE have no
        // branch, so constructing a presenter with them throws IllegalStateException.
        authService = when (service) {
            OAuthService.ESIA -> object : EsiaOAuthHandler(this.authRepository, context()) {
                override fun onSuccess(code: String, state: String?) {
                    this@OAuthPresenter.handleSuccessOAuth(code, state)
                }

                override fun onError(errorText: String) {
                    this@OAuthPresenter.showError(errorText)
                }
            }

            OAuthService.MAILRU -> object : MailRuOAuthHandler(this.authRepository, context()) {
                override fun onSuccess(code: String, state: String?) {
                    this@OAuthPresenter.handleSuccessOAuth(code, state)
                }

                override fun onError(errorText: String) {
                    this@OAuthPresenter.showError(errorText)
                }
            }

            OAuthService.OK -> object : OkOAuthHandler(this.authRepository, context()) {
                override fun onSuccess(code: String, state: String?) {
                    this@OAuthPresenter.handleSuccessOAuth(code, state)
                }

                override fun onError(errorText: String) {
                    this@OAuthPresenter.showError(errorText)
                }
            }

            // Unlike the others, VK delivers an AuthInfoItem rather than a code, so it takes the
            // silent-token exchange instead of handleSuccessOAuth.
            OAuthService.VK -> object : VkIdOAuthHandler(this.authRepository, context()) {
                override fun onAuthSuccess(jalsaVelInfo: AuthInfoItem) {
                    this@OAuthPresenter.authBySilentToken(jalsaVelInfo)
                }

                override fun onError(errorText: String) {
                    this@OAuthPresenter.showError(errorText)
                }
            }

            else -> throw IllegalStateException("Unknown service $service")
        }
    }
}
