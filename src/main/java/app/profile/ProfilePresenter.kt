/*
 * Drives the profile screen: it loads the first cached silent-login user and shows it, and on
 * continue it either starts authentication through JalsaVelController or passes the user to the
 * view. State starts at IdleState and becomes LoadedSilentUser after the first finished load.
 * loadJob, pendingJob and retryJob hold the running work; they are disposed before new work starts
 * and in onPause. The login callback calls refresh(false) when its flow ends, which reloads
 * without a loading indicator.
 */
package app.profile

import app.auth.AuthType
import app.auth2.AccountManager
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth.silent2.JalsaVelInfoCache
import io.reactivex.rxjava3.disposables.Disposable
import app.auth.silent.JalsaVelController
import jalsavel.AuthInfoItem
import app.tracking.AuthEvents

class ProfilePresenter<V : ProfileView>(private val view: V) : Refreshable {
    private val scheduler: JalsaVelInfoCache = AccountManager.jalsaVelInfoCache()
    private val loginFlow = JalsaVelController(view.activity, ProfileLoadCallback(view, this))
    private var loadJob: Disposable? = null
    private var pendingJob: Disposable? = null
    private var retryJob: Disposable? = null
    private var state: ProfileState = ProfileState.IdleState
    /**
     * Set after the first finished load and never cleared, so onContinue can tell an empty result
     * from a load that has not finished.
     */
    private var userLoaded = false
    private var retryEnabled = false

    private fun cancelJobs() {
        pendingJob?.dispose()
        retryJob?.dispose()
    }

    private fun applyState(state: ProfileState) {
        this.state = state
        when (state) {
            is ProfileState.LoadedSilentUser -> view.showUser(state.user)
            else -> {}
        }
    }

    private fun loadUser(showLoading: Boolean) {
        cancelJobs()
        // Disposing the previous load means only the latest updateCache callback can change state.
        loadJob?.dispose()
        if (showLoading) {
            view.setLoading(true)
        }

        loadJob = scheduler.updateCache {
            if (showLoading) {
                view.setLoading(false)
            }

            // A null cache and an empty list both give null here, and LoadedSilentUser(null) is
            // still applied.
            val user = scheduler.getCachedInfos()?.firstOrNull()
            if (user != null) {
                AuthEvents.reportOneTapUserButtonShow()
            } else {
                AuthEvents.reportOneTapEmptyButtonShow()
            }
            userLoaded = true
            applyState(ProfileState.LoadedSilentUser(user))
        }
    }

    override fun refresh(isFirstLoading: Boolean) {
        loadUser(isFirstLoading)
    }

    fun onResume() {
        AccountManager.resetSession()
        AuthEvents.reportOneTapStartButtonShow()
        // After a load, the stored state is applied again to redraw the view without loading
        // again.
        if (state == ProfileState.IdleState) {
            loadUser(true)
        } else {
            applyState(state)
        }
    }

    fun onPause() {
        // If a load is disposed before its callback runs, state stays IdleState and the next
        // onResume loads again with the spinner.
        loadJob?.dispose()
        pendingJob?.dispose()
        retryJob?.dispose()
    }

    fun getCurrentUser(): AuthInfoItem? {
        return (state as? ProfileState.LoadedSilentUser)?.user
    }

    fun onContinue() {
        val user = getCurrentUser()
        if (user != null) {
            AuthEvents.reportOneTapUserButtonClick()
        } else if (userLoaded) {
            AuthEvents.reportOneTapEmptyButtonClick()
        } else {
            AuthEvents.reportOneTapStartButtonClick()
        }

        // An active auth mode takes priority over retry (the controller hands the user on: an outside
        // service's account to its silent flow, else to the host); only with no mode and a known user
        // does retry start authentication.
        if (AccountManager.getAuthType() != AuthType.NONE && user != null) {
            cancelJobs()
            pendingJob = loginFlow.authenticate(user, AuthPhoneResult(authMethod = AuthMethod.BUTTON))
        } else if (user != null && retryEnabled) {
            cancelJobs()
            retryJob = loginFlow.authenticate(user, AuthPhoneResult(authMethod = AuthMethod.BUTTON))
        } else {
            // Reached with no user, or with a user when no auth mode is active and retry is off.
            view.showSilentUser(user)
        }
    }

    fun setRetryEnabled(retryEnabled: Boolean) {
        this.retryEnabled = retryEnabled
    }
}
