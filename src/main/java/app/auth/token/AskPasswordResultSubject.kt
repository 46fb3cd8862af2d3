package app.auth.token

import app.valvato.ValueRelay

/**
 * Shared by every presenter instance; it holds the last published result, and null is allowed.
 */
val askPasswordResultSubject: ValueRelay<AuthResult?> = ValueRelay()
