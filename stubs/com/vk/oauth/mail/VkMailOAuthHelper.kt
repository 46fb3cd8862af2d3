// Stand-in for the Mail.ru sign-in module's helper (not served by a registry). Plain: without the
// Mail.ru app there is no silent sign-in, so every attempt reports an error.
package com.vk.oauth.mail

object VkMailOAuthHelper {
    fun startSilentLogin(token: String, onSuccess: (String, String) -> Unit, onError: (String) -> Unit) {
        onError("Mail.ru silent sign-in is not available")
    }
}
