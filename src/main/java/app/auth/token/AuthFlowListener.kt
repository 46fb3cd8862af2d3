package app.auth.token

/**
 * Receives the events of an auth flow: loading, cancel, back, success, errors, a forgotten
 * password, password entry and retry.
 */
internal interface AuthFlowListener {

    fun onLoading()

    fun onCancel()

    fun onAuthSuccess(userId: String?, password: String?, loginTypeSid: String?, passwordRequired: Boolean)

    fun onBackPressed()

    fun onForgotPassword()

    fun onLoginError(errorMessage: String)

    fun onPasswordEntered(password: String)

    fun onRetry()
}
