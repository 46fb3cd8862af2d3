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

    /**
     * Starts the sign-in over after a captcha was asked for; the screen stays open.
     */
    fun retryAuth()
}
