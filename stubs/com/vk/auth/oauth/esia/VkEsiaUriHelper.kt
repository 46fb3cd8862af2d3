// Stand-in for the ESIA sign-in SDK's URI helper (the SDK is not served by a registry): the ESIA
// authorization URI on the kit's domain, with the signed request the server gave.
package com.vk.auth.oauth.esia

import android.content.Context
import android.net.Uri
import app.core.DeviceInfo

object VkEsiaUriHelper {
    fun buildUri(context: Context, secret: String, scope: String, state: String, timestamp: String, esiaKey: String): Uri =
        Uri.parse("https://esia.${DeviceInfo.domain()}/aas/oauth2/ac").buildUpon()
            .appendQueryParameter("client_id", VkEsiaOauthManager.getEsiaClientId(context))
            .appendQueryParameter("client_secret", secret)
            .appendQueryParameter("scope", scope)
            .appendQueryParameter("state", state)
            .appendQueryParameter("timestamp", timestamp)
            .appendQueryParameter("redirect_uri", VkEsiaOauthManager.getEsiaRedirectUrl(context))
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("access_type", "online")
            .appendQueryParameter("key", esiaKey)
            .build()
}
