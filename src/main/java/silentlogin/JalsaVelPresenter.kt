/*
 * Every change goes through render, which stores the state and shows it, so state always matches
 * the screen. Accounts are read from AccountManager's jalsaVelInfoCache on the io thread and shown
 * on the main thread. A chosen account is signed in through JalsaVelController, whose callbacks
 * switch the state. All subscriptions live in disposables, which are cleared on detach.
 */
package silentlogin

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import api.ApiResponse
import app.auth.silent.JalsaVelController
import app.auth.silent.JalsaVelUiInfo
import app.auth2.AccountManager
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.ext.findActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import superapp.bridge.ServiceLocator

/**
 * Loads the accounts that can sign in silently, keeps the chosen one and signs in with it through
 * JalsaVelController.
 */
class JalsaVelPresenter(private val context: Context, private val view: JalsaVelView) {

    private val disposables = CompositeDisposable()

    private var state: JalsaVelState = LoadingState

    fun onAttached() {
        // A shown list survives reattach; any other state, such as an interrupted load or a
        // finished sign-in, triggers a reload.
        if (state !is UsersState) loadUsers() else view.render(state)
    }

    fun onDetached() {
        disposables.clear()
    }

    /**
     * Ignored unless the list is shown. The position is not checked here; selectedUser returns
     * null when it is out of range.
     */
    fun onUserSelected(position: Int) {
        (state as? UsersState)?.let { render(UsersState(it.users, position)) }
    }

    fun onLoginClick() {
        val user = selectedUser() ?: return
        // Nothing happens without a FragmentActivity behind context.
        val activity = context.findActivity() as? FragmentActivity ?: return
        // The list is kept so that callbacks ending without a result can show it again.
        val users = state
        val controller = JalsaVelController(activity, object : JalsaVelController.Callback() {
            // Leaving UsersState also makes selectedUser null, so further login clicks do nothing
            // while signing in.
            override fun onLoadingStarted() = render(LoadingState)

            // A sign-in that ends with neither result nor error shown (a ban page, say) brings the list back
            override fun onLoadingFinished() { if (state is LoadingState) render(users) }

            override fun onFailureHandled() { if (state is LoadingState) render(users) }

            override fun onAuthSuccess(authResult: ApiResponse) = render(SuccessState)

            override fun showError(error: Throwable, errorMessage: String) = render(ErrorState)

            override fun showErrorMessage(errorMessage: String) = render(ErrorState)

            override fun showNetworkError(error: java.io.IOException, errorMessage: String) = render(ErrorState)

            override fun onFlowFinished() = Unit
        })
        // Added to disposables, so onDetached cancels a sign-in that is still running.
        disposables.add(controller.authenticate(user.jalsaVelInfo, AuthPhoneResult(AuthMethod.FAST_LOGIN)))
    }

    /** After a failed load the accounts are loaded again; after a failed sign-in the list comes back. */
    fun onRetryClick() {
        loadUsers()
    }

    fun onTermsMoreClick() {
        view.showConsentScreen(selectedUser()?.jalsaVelInfo)
    }

    fun onLegalInfoLinkClick(url: String) {
        ServiceLocator.linksBridge.openUrl(context, Uri.parse(url))
    }

    private fun selectedUser(): JalsaVelUiInfo? = (state as? UsersState)?.let { it.users.getOrNull(it.selectedPosition) }

    private fun loadUsers() {
        render(LoadingState)
        disposables.add(
            Single.fromCallable { AccountManager.jalsaVelInfoCache().getJalsaVelInfos() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ infos ->
                    render(
                        if (infos.isEmpty()) ErrorState
                        else UsersState(infos.map { JalsaVelUiInfo(it, null, 0, null) }, 0)
                    )
                }, { render(ErrorState) })
        )
    }

    private fun render(newState: JalsaVelState) {
        state = newState
        view.render(newState)
    }
}
