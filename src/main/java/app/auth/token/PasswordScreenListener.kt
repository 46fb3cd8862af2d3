package app.auth.token

/**
 * Callbacks from the password screen.
 */
internal interface PasswordScreenListener {

    fun finish()

    fun onCancelled()

    fun onResend()

    fun onSubmit()

    fun onError()
}
