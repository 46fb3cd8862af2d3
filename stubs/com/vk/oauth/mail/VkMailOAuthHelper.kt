// Stand-in for the Mail.ru sign-in module's helper (not served by a registry). Plain: a silent
// sign-in hands back the silent token it is given as the sign-in code (with an empty state).
package com.vk.oauth.mail

object VkMailOAuthHelper {
    fun startSilentLogin(token: String, onSuccess: (String, String) -> Unit, onError: (String) -> Unit) {
        onSuccess(token, "")
    }
}
