/*
 * Starts an OK sign-in from an activity and passes the activity result to the OK code-flow
 * handler. Its listener forwards the "code" field to onSuccess, or an error to onError. The lambda
 * given to the launcher finishes the activity, and the launch handle is disposed when the activity
 * is destroyed.
 */
package app.oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ext.doOnDestroy
import res.ResStrings
import stats.AuthSupportType
import com.vk.oauth.ok.VkOkOauthManager
import oauth.OAuthLauncher
import org.json.JSONObject
import ru.ok.android.sdk.OkListener

abstract class OkOAuthHandler(
    private val oauthManager: OAuthLauncher,
    private val context: Context
) : OAuthCallback {

    private val tracker = OAuthEventTracker(AuthSupportType.OAUTH_OK)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return try {
            // A sign-in's code goes on to onSuccess, a refusal to onError; exceptions count as not handled.
            VkOkOauthManager.onOAuthCodeFlowResult(requestCode, resultCode, data, object : OkListener {
                // JSONObject.getString throws when the response has no "code" field, so onSuccess
                // never receives a missing code.
                override fun onSuccess(json: JSONObject) = this@OkOAuthHandler.onSuccess(json.getString("code"))
                override fun onError(error: String?) =
                    this@OkOAuthHandler.onError(error ?: context.getString(ResStrings.vk_common_network_error))
            })
        } catch (e: Throwable) {
            false
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        tracker.trackStart()
        oauthManager.startOkLogin(activity) {
            activity.finish()
        }.also {
            activity.doOnDestroy {
                it.dispose()
            }
        }
    }
}
