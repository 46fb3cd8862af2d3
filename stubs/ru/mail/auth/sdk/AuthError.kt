// Stand-in for the Mail.ru sign-in SDK's error result (the SDK is not served by a registry).
package ru.mail.auth.sdk

/** A failed or cancelled Mail.ru sign-in. */
class AuthError(val message: String?)
