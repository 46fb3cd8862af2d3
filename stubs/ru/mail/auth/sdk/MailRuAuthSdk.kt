// Stand-in for the Mail.ru sign-in SDK (not served by a registry). Plain: startLogin opens the
// sign-in activity for a result; the result's "code" extra is the authorization code.
package ru.mail.auth.sdk

import android.app.Activity
import android.content.Intent

class MailRuAuthSdk private constructor() {

    class OAuthParams(val clientId: String, val redirectUrl: String)

    /** The app's Mail.ru client id and redirect URL (empty until the host sets them). */
    var oAuthParams: OAuthParams = OAuthParams("", "")

    fun startLogin(activity: Activity, params: Map<String, String>) {
        val intent = Intent(ACTION_LOGIN).setPackage(activity.packageName)
        params.forEach { (k, v) -> intent.putExtra(k, v) }
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /** True when the result was this SDK's; the callback then gets the code or the error. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: MailRuCallback<AuthResult, AuthError>): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val code = data?.getStringExtra("code")
        if (resultCode == Activity.RESULT_OK && !code.isNullOrEmpty()) callback.onResult(AuthResult(code))
        else callback.onError(AuthError(data?.getStringExtra("error")))
        return true
    }

    companion object {
        const val REQUEST_CODE = 4001
        const val ACTION_LOGIN = "ru.mail.auth.sdk.LOGIN"

        private val instance = MailRuAuthSdk()

        @JvmStatic
        fun getInstance(): MailRuAuthSdk = instance
    }
}
