/*
 * Outcome of completing a partial-token sign-in, holding the new token.
 */
package app.auth.token

class AuthResultNewToken(val newToken: String) : AuthResult()
