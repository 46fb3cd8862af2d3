/*
 * Drives the saved-account chooser. When the view attaches, it rebuilds the list from the host's
 * saved users and requests exchange-token info for each account. Each answer updates the stored
 * name and avatar, caches the notification counter and sends the row to the view. The selected
 * account is held in userId: refreshUsers keeps it pointing at a row that exists, and
 * loginWithUser starts an exchange-login flow for it. Login and sign-up clicks first wait up to 3
 * seconds for the no-password feature flag and fall back to the password path. The list is
 * refreshed again after every auth answer.
 */
package accountchooser

import android.util.LongSparseArray
import api.ApiResponse
import app.auth.ui.BaseAuthPresenter
import app.auth2.AuthLifecycleHandler.AnalyticsScreen
import app.auth2.AuthLifecycleHandler.AuthEventSource
import app.auth2.AuthLifecycleHandler.LoginSource
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth3.AuthFlowType
import app.auth3.AnalyticsParams
import superapp.bridge.ValidatePhoneData
import app.features.FeatureManager
import app.dormelix.DormeLixListener
import app.tracking.AuthEvents
import app.auth.ViewUtils
import auth.ProfileWithCounter
import auth.flow2.AuthFlowFactory
import app.auth2.AuthFlowRouter
import app.auth2.SavedUsers
import auth.signup.SignUpState
import authlib.AuthLibBridge
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import superapp.bridge.ServiceLocator

open class ExchangeLoginPresenter(private var userId: UserId?) :
    BaseAuthPresenter<ExchangeLoginView>(),
    DormeLixListener {

    /**
     * Rebuilt in place by refreshUsers from saved storage. loginWithUser searches it for the row
     * whose userId matches the selected one.
     */
    private var exchangeUsers = mutableListOf<ExchangeUser>()

    /**
     * Notification counters keyed by userId.value, filled as token info arrives. Rows rebuilt by
     * refreshUsers keep their counts this way, and a row with no entry gets -1.
     */
    private val notificationsCountCache = LongSparseArray<Int>()

    private var autoSelect: Boolean = true

    fun getUserId(): UserId? = userId

    /** The accounts the host saved (AuthLibBridge.savedUsers). */
    private val savedUsersStorage: SavedUsers
        get() = AuthLibBridge.savedUsers

    private val authSettings: SignUpState
        get() = SignUpState(signUpData())

    private fun SignUpState.setWithoutPassword(withoutPassword: Boolean) = setPasswordless(withoutPassword)

    private val authRepository: AuthFlowRouter
        get() = authRouter

    private fun AuthFlowRouter.startSignUp() = openSignUp()

    private fun AuthFlowRouter.openNoPasswordLogin(clearBackStack: Boolean) = openLogin(clearBackStack)

    private fun AuthFlowRouter.openPasswordLogin(clearBackStack: Boolean) = openLogin(clearBackStack)

    /** "Use another account" is the login entry; the secondary button is the sign-up. */
    fun onUseAnotherAccountClick() = onLoginClick()

    fun onSecondaryButtonClick() = onSignUpClick()

    /**
     * The list is refreshed before the loop, so each saved account gets one token-info request.
     * Each answer reaches the view through addUser after the first showUsers.
     */
    override fun attachView(view: ExchangeLoginView) {
        super.attachView(view)
        refreshUsers()
        for (user in exchangeUsers) {
            loadExchangeToken(user.userId, user.exchangeToken)
        }
    }

    fun removeUser(user: ExchangeUser) {
        savedUsersStorage.removeUser(context, user.userId)
        refreshUsers()
    }

    override fun onPolicyClicked() {
        ServiceLocator.linksBridge.openUrl(context, ValidatePhoneData.toUri(authView.getPrivacyLink()))
    }

    override fun onTermsClicked() {
        ServiceLocator.linksBridge.openUrl(context, ValidatePhoneData.toUri(authView.getTermsLink()))
    }

    fun onContinueClick() {
        loginWithUser(LoginSource.CONTINUE_BUTTON)
    }

    /**
     * The event is reported before the feature check. The no-password path opens login without
     * clearing the back stack, while the password path clears it.
     */
    open fun onLoginClick() {
        lifecycleHandler.reportEvent(analyticsScreen, AuthEventSource.EXCHANGE_LOGIN, LoginSource.LOGIN_BUTTON)
        checkPasswordFeature(
            {
                AnalyticsParams.setFlowType(AuthFlowType.AUTH_WITHOUT_PASSWORD)
                authRouter.openNoPasswordLogin(false)
            },
            {
                AnalyticsParams.setFlowType(AuthFlowType.AUTH_OLD)
                authRouter.openPasswordLogin(true)
            }
        )
    }

    fun onSignUpClick() {
        lifecycleHandler.reportEvent(analyticsScreen, AuthEventSource.EXCHANGE_LOGIN, LoginSource.SIGN_UP_BUTTON)
        checkPasswordFeature(
            {
                AuthEvents.trackSignUpClick()
                AnalyticsParams.setFlowType(AuthFlowType.AUTH_WITHOUT_PASSWORD)
                authSettings.setWithoutPassword(true)
                authRepository.startSignUp()
            },
            {
                AuthEvents.trackSignUpClick()
                AnalyticsParams.setFlowType(AuthFlowType.AUTH_OLD)
                authSettings.setWithoutPassword(false)
                authRepository.startSignUp()
            }
        )
    }

    /**
     * Tapping the avatar that is already selected logs in with that account, while tapping another
     * one only selects it. For example, with A selected, setUserId(A) starts login, but
     * setUserId(B) just moves the selection to B.
     */
    fun setUserId(userId: UserId) {
        if (userId == this.userId) {
            loginWithUser(LoginSource.AVATAR_BUTTON)
        }
        this.userId = userId
    }

    /**
     * The subscription is tied to the presenter through addSubscription. Errors go to
     * onExchangeTokenError, which does nothing, so the row keeps its stored name and avatar.
     */
    private fun loadExchangeToken(userId: UserId, exchangeToken: String) {
        val subscription = ServiceLocator.superappApi.auth
            .getExchangeTokenInfo(exchangeToken)
            .subscribe(
                { onExchangeTokenLoaded(userId, exchangeToken, it) },
                { onExchangeTokenError(it) }
            )
        addSubscription(subscription)
    }

    private fun loginWithUser(source: LoginSource) {
        // If the selected account is gone (for example, removed), the list is refreshed instead,
        // which selects a valid row, and no login starts. A null userId matches no row and takes
        // this path too, so past the check userId is non-null for the !! below.
        val user = exchangeUsers.firstOrNull { it.userId == userId }
        if (user == null) {
            refreshUsers()
            return
        }
        val authInfo = AuthPhoneResult(authMethod = AuthMethod.FAST_LOGIN)
        val flow = AuthFlowFactory.createExchangeLoginFlow(context, user.exchangeToken, userId!!, authInfo)
        executeAuth(flow, null, authInfo)
        lifecycleHandler.reportEvent(analyticsScreen, AuthEventSource.EXCHANGE_LOGIN, source)
    }

    private fun onExchangeTokenLoaded(userId: UserId, exchangeToken: String, profileWithCounter: ProfileWithCounter) {
        val profile = profileWithCounter.profile
        savedUsersStorage.updateUser(
            context, userId, profile.fullName, profile.avatar, exchangeToken
        )
        // The counter is cached before addUser, so a later refreshUsers builds this row with the
        // same count.
        notificationsCountCache.put(userId.value, profileWithCounter.notificationCounter)
        view?.addUser(ExchangeUser(userId, exchangeToken, profile.fullName, profile.avatar, profileWithCounter.notificationCounter))
    }

    private fun onExchangeTokenError(e: Throwable) = Unit

    /**
     * The index is taken from the old list before it is cleared: the selected account's position,
     * or 0 if no account is selected or it is not found. After the reload the index is clamped and
     * userId is moved to that row. For example, if the last of three accounts (index 2) was
     * removed, the new size is 2, so index becomes 1 and the new last account is selected.
     */
    private fun refreshUsers() {
        // Keep the currently selected account selected after reloading
        var index = userId?.let { userId ->
            exchangeUsers.withIndex().indexOfFirst { it.value.userId == userId }.coerceAtLeast(0)
        } ?: 0
        exchangeUsers.clear()
        val savedUsers = savedUsersStorage.listSavedUsers(context)
        exchangeUsers.addAll(savedUsers.map {
            ExchangeUser(
                it.userId,
                it.exchangeToken,
                it.name,
                it.avatar,
                notificationsCountCache.get(it.userId.value, -1)
            )
        })
        if (exchangeUsers.isNotEmpty()) {
            if (index >= exchangeUsers.size) {
                index = exchangeUsers.lastIndex
            }
            userId = exchangeUsers[index].userId
            view?.showUsers(exchangeUsers, index)
        } else {
            // With no saved accounts, the start screen is opened with its back stack cleared,
            // posted after 10 ms rather than run directly.
            ViewUtils.postDelayed2({ enableContinueButton() }, 10L)
        }
    }

    /**
     * Refreshing here picks up accounts the finished auth saved or removed.
     */
    override fun onAuthAnswerReceived(authAnswer: ApiResponse) {
        super.onAuthAnswerReceived(authAnswer)
        refreshUsers()
    }

    private fun enableContinueButton() {
        authRouter.openStartScreen(true)
    }

    /**
     * Shows progress, asks the feature manager to sync, then takes the first value of the
     * no-password flag. A timeout or an error runs isNotEnabled, so the password path is the
     * fallback. The subscription is tied to the view through addViewSubscription.
     */
    protected open fun checkPasswordFeature(
        isEnabled: () -> Unit,
        isNotEnabled: () -> Unit
    ) {
        view?.showProgress()
        FeatureManager.getInstance().syncFeatures()
        // Progress is hidden in doFinally, on the main thread, so it is cleared on success, error and
        // timeout alike.
        val subscription = FeatureManager.Feature.FEATURE_NO_PASSWORD_SCREEN.observeFeatureEnabled().firstOrError()
            .timeout(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideProgress() }
            .subscribe(
                { onFeatureCheckResult(isEnabled, isNotEnabled, it) },
                { onFeatureCheckError(isNotEnabled, it) }
            )
        addViewSubscription(subscription)
    }

    private fun hideProgress() {
        view?.run {
            hideLoading()
        }
    }

    /**
     * A true flag runs isEnabled, and false runs isNotEnabled; only one callback runs per check.
     */
    private fun onFeatureCheckResult(isEnabled: () -> Unit, isNotEnabled: () -> Unit, b: Boolean) {
        if (b) {
            isEnabled()
        } else {
            isNotEnabled()
        }
    }

    private fun onFeatureCheckError(isNotEnabled: () -> Unit, e: Throwable) {
        isNotEnabled()
    }

    override fun getAnalyticsScreen(): AnalyticsScreen = AnalyticsScreen.EXCHANGE_LOGIN
}
