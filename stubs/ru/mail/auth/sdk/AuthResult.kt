// Stand-in for the Mail.ru sign-in SDK's success result (the SDK is not served by a registry).
package ru.mail.auth.sdk

/** A successful Mail.ru sign-in: its authorization code. */
class AuthResult(val authCode: String)
