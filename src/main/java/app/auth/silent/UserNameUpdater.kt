/*
 * When invoked, shows the current user's display name, or null unless state is LoadedUsersState.
 */
package app.auth.silent

internal class UserNameUpdater(private val presenter: UserNamePresenter) : Function0<Unit> {
    override fun invoke() {
        presenter.view.showUserName(
            (presenter.state as? AuthState.LoadedUsersState)?.currentUser?.displayName
        )
    }
}
