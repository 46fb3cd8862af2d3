/*
 * Runs the ESIA sign-in from an activity and turns its result into onSuccess with the auth code,
 * or into onError with the shared network-error message. One tracker logs the start, success and
 * failure. onCreate must run first, because it records the start that later success and failure
 * logs are tied to.
 */
package app.oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ext.doOnDestroy
import res.ResStrings
import stats.AuthSupportType
import app.util.AppLog
import com.vk.auth.oauth.esia.VkEsiaAuthResult
import com.vk.auth.oauth.esia.VkEsiaOauthManager
import oauth.OAuthLauncher

abstract class EsiaOAuthHandler(
    private val oauthManager: OAuthLauncher,
    private val context: Context
) : OAuthCallback {

    private val tracker = OAuthEventTracker(AuthSupportType.OAUTH_ESIA)

    /**
     * Only an Invalid result counts as not handled, so Success, Fail and any other result return
     * true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val result = VkEsiaOauthManager.onActivityResult(requestCode, resultCode, data)
        AppLog.logDebug("Esia result: $result")
        if (result is VkEsiaAuthResult.Success) {
            tracker.trackSuccess()
            onSuccess(result.authCode)
        } else if (result is VkEsiaAuthResult.Fail) {
            tracker.trackFailure()
            onError(context.getString(ResStrings.vk_common_network_error))
        }
        return result != VkEsiaAuthResult.Invalid
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        tracker.trackStart()

        oauthManager.startEsiaLogin(activity) {
            activity.finish()
        }.also {
            activity.doOnDestroy {
                it.dispose()
            }
        }
    }
}
