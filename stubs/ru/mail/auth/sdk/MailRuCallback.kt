// Stand-in for the Mail.ru sign-in SDK's result callback (the SDK is not served by a registry).
package ru.mail.auth.sdk

/**
 * Receives the outcome of a Mail.ru sign-in: [onResult] on success, [onError] otherwise. Both do
 * nothing unless overridden.
 */
abstract class MailRuCallback<R, E> {
    open fun onResult(result: R) {}

    open fun onError(error: E) {}
}
