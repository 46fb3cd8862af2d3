/*
 * Outcome of a silent sign-in, holding the returned extended silent token.
 */
package app.auth.token

import auth.ExtendedSilentToken

class AuthResultExtendedToken(val authExtendedSilentToken: ExtendedSilentToken) : AuthResult()
