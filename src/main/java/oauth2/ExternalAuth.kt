/*
 * Drives the external authorization round trip: startAuth launches the auth screen under a fixed
 * request code, parseResult turns the redirect Uri's payload query parameter into a result packed
 * in an Intent, and fromActivityResult turns the returned Intent back into an ExternalAuthResult.
 */
package oauth2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.auth.oauth.vk.VkEvnoZoActivity
import com.vk.dto.common.id.UserId
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import userid.toUserId

object ExternalAuth {

    fun startAuth(activity: Activity, uri: Uri, external: Boolean, uuid: String) {
        VkEvnoZoActivity.start(
            activity = activity,
            uri = uri,
            usePopup = external,
            uuid = uuid,
            requestCode = 2324
        )
    }

    fun fromActivityResult(requestCode: Int, resultCode: Int, data: Intent?): ExternalAuthResult {
        // 2324 is the request code used by startAuth
        return if (requestCode == 2324 && resultCode == Activity.RESULT_OK && data != null) {
            data.let { ExternalAuthResult.fromIntent(it) }
        } else {
            // Any other request code, a non-OK result or missing data all count as Cancel.
            ExternalAuthResult.Cancel
        }
    }

    fun getRedirectUrl(context: Context): String {
        return context.getString(R.string.external_oauth_redirect_url)
    }

    fun parseResult(data: Uri?, uuid: String?): Intent {
        val result = if (data != null) {
            // A missing parameter, or one that is not valid JSON, leaves jsonResults null, which
            // ends in Cancel.
            val jsonResults = data.getQueryParameter("payload")?.let {
                runCatching { JSONObject(it) }.getOrNull()
            }
            if (jsonResults != null) {
                val json = jsonResults.optString("uuid")
                val ttl = jsonResults.optLong("ttl", 0L)
                val token = jsonResults.optString("token")
                val user = jsonResults.optJSONObject("user")
                // optString gives an empty string for a missing key, so a missing token counts as
                // blank, and a null expected uuid never matches.
                if (!token.isNullOrBlank() && json == uuid) {
                    ExternalAuthResult.Success(
                        token = token,
                        uuid = json,
                        expireTime = if (ttl > 0) {
                            // ttl is in seconds: a ttl of 3600 gives now plus 3,600,000 ms, while
                            // a ttl that is zero, negative or absent gives -1.
                            System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(ttl)
                        } else {
                            -1
                        },
                        userId = user?.optLong("id")?.toUserId() ?: UserId.DEFAULT,
                        firstName = user?.optString("first_name") ?: "",
                        lastName = user?.optString("last_name") ?: "",
                        avatar = user?.optString("avatar"),
                        phone = user?.optString("phone")
                    )
                } else {
                    // The blank token is checked first, so a payload with both faults reports
                    // no_token.
                    if (token.isNullOrBlank()) {
                        ExternalAuthResult.Fail("no_token")
                    } else {
                        ExternalAuthResult.Fail("invalid_uuid")
                    }
                }
            } else {
                ExternalAuthResult.Cancel
            }
        } else {
            ExternalAuthResult.Cancel
        }
        return ExternalAuthResult.toIntent(result)
    }

    fun openUri(activity: Activity, uri: Uri, external: Boolean): Boolean {
        return if (external) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Returns false when startActivity throws, for example when no app handles the Uri;
            // the in-app path always reports true.
            runCatching {
                activity.startActivity(intent)
            }.isSuccess
        } else {
            ServiceLocator.getLinkOpener().openUri(activity, uri)
            true
        }
    }
}
