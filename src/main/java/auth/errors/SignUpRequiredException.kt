package auth.errors

import signup.SignUpField
import signup.SignUpIncompleteFields

/**
 * The account must first be signed up: the fields to fill in session [sid].
 */
class SignUpRequiredException(
    val signUpFields: List<SignUpField>,
    val sid: String,
    val incompleteFields: SignUpIncompleteFields?
) : Exception()
