package phone

/**
 * A phone to confirm: the validation sid, the masked number, and whether the user is already
 * authorized with it.
 */
class PhoneInfo(val sid: String, val phoneMask: String, val isAuthorized: Boolean)
