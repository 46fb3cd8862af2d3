/*
 * Starts a Mail.ru sign-in from an activity and hands the activity result to the Mail.ru SDK. The
 * SDK's callback then calls the abstract onSuccess or onError. Only the start of the flow is sent
 * to the tracker here.
 */
package app.oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import res.ResStrings
import stats.AuthSupportType
import oauth.OAuthLauncher
import ru.mail.auth.sdk.AuthError
import ru.mail.auth.sdk.AuthResult
import ru.mail.auth.sdk.MailRuAuthSdk
import ru.mail.auth.sdk.MailRuCallback

abstract class MailRuOAuthHandler(private val oauthManager: OAuthLauncher, private val context: Context) : OAuthCallback {
    private val tracker = OAuthEventTracker(AuthSupportType.OAUTH_MAIL)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return try {
            // A sign-in's code goes on to onSuccess, a cancel or failure to onError; the SDK also
            // reports whether the result was its own.
            MailRuAuthSdk.getInstance().handleActivityResult(
                requestCode,
                resultCode,
                data,
                object : MailRuCallback<AuthResult, AuthError>() {
                    override fun onResult(result: AuthResult) = onSuccess(result.authCode)
                    // A null SDK message falls back to the shared network-error string.
                    override fun onError(error: AuthError) =
                        this@MailRuOAuthHandler.onError(error.message ?: context.getString(ResStrings.vk_common_network_error))
                })
        } catch (e: Throwable) {
            false
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        tracker.trackStart()
        oauthManager.startMailLogin(activity)
    }
}
