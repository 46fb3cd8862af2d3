package app.oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ext.doOnDestroy
import res.ResStrings
import oauth.OAuthLauncher
import oauth2.ExternalAuth
import oauth2.ExternalAuthResult
import jalsavel.AuthInfoItem

abstract class VkIdOAuthHandler(
    private val oauthManager: OAuthLauncher,
    private val context: Context
) : OAuthCallback {

    /**
     * Left empty because success arrives through onAuthSuccess with the full account data.
     */
    override fun onSuccess(code: String, state: String?) {
        // This flow uses onAuthSuccess
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return try {
            val result = ExternalAuth.fromActivityResult(requestCode, resultCode, data)
            if (result is ExternalAuthResult.Success) {
                onAuthSuccess(
                    AuthInfoItem(
                        userID = result.userId,
                        state = result.uuid,
                        token = result.token,
                        tokenExpireTime = result.expireTime,
                        firstName = result.firstName,
                        avatar50 = result.avatar,
                        avatar100 = result.avatar,
                        avatar200 = result.avatar,
                        lastName = result.lastName,
                        phone = result.phone,
                        null
                    )
                )
            } else if (result is ExternalAuthResult.Fail || requestCode == 2324) {
                // A failure, or coming back from the ID app's round trip (ExternalAuth.startAuth's
                // request 2324) without an answer, ends the flow with an error.
                onError(context.getString(ResStrings.vk_common_network_error))
            }
            // Another request's result is reported as not handled; Success, Fail and the round
            // trip's cancel count as handled.
            result != ExternalAuthResult.Cancel || requestCode == 2324
        } catch (e: Throwable) {
            // Exceptions while parsing the result count as not handled instead of propagating.
            false
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // savedInstanceState is passed on, and the returned handle is disposed on destroy after
        // finish has been requested.
        oauthManager.startExternalAuth(activity, savedInstanceState) {
            activity.finish()
        }.also {
            activity.doOnDestroy {
                it.dispose()
            }
        }
    }

    /**
     * Receives the account data built from a successful external auth result.
     */
    abstract fun onAuthSuccess(authInfoItem: AuthInfoItem)
}
