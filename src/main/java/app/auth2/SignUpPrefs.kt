/*
 * Holds a sign-up enabled check, a forced flag and tracking keys built from one prefix.
 * createDefault gives a disabled, non-forced instance with no required flags.
 */
package app.auth2

class SignUpPrefs private constructor(
    private val enabledCheck: () -> Boolean,
    trackingPrefix: String,
    private val requiredFlags: Array<String>,
    val isForced: Boolean,
) {

    companion object {

        fun createDefault() = SignUpPrefs({ false }, "", emptyArray(), false)
    }

    fun isEnabled(): Boolean = enabledCheck.invoke()

    val otpAuthKey = "${trackingPrefix}otp_auth"

    val registrationKey = "${trackingPrefix}registration"

    val verificationKey = "notify_${trackingPrefix}verification"

    private val fastRestoreKey = "${trackingPrefix}fast_restore"
}
