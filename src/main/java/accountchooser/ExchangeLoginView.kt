package accountchooser

import app.auth.ui.AuthFormView

interface ExchangeLoginView : AuthFormView {
    fun hideLoading()
    fun showProgress()
    /**
     * index is the position to show as selected.
     */
    fun showUsers(users: List<ExchangeUser>, index: Int)
    /**
     * Called once per finished token lookup.
     */
    fun addUser(exchangeUser: ExchangeUser)

    /** While the saved accounts load, the list and its actions are locked. */
    fun setUsersLoading(isLoading: Boolean)

    override fun showFieldError(field: String, message: String?) {}
}
