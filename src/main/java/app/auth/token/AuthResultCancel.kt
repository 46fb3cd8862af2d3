/*
 * Single outcome meaning the prompt closed without a successful sign-in.
 */
package app.auth.token

object AuthResultCancel : AuthResult()
