/*
 * Closed set of outcomes published when the password prompt ends.
 */
package app.auth.token

sealed class AuthResult
