package phone

/**
 * The server's answer to a phone validation: the validation session (sid), the masked phone it
 * went to, and whether the user is signed in already.
 */
data class PhoneInfo(val phoneMask: String, val sid: String, val isAuthorized: Boolean)
