package app.auth.token

import app.valvato.ValueRelay

/**
 * Shared by every presenter instance; each published result goes to the subscribers of that moment.
 */
val askPasswordResultSubject: ValueRelay<AuthResult> = ValueRelay()
