/*
 * Receives the outcome of linking an external service: success, already linked, or a mapped error.
 */
package oauth

import app.auth.VkErrorMapper

interface OAuthActivationCallback {
    fun onActivationSuccess()

    fun onAlreadyLinked()

    fun onAuthError(error: VkErrorMapper.VkError)
}
