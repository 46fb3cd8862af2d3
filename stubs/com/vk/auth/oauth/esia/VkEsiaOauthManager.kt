// Stand-in for the ESIA sign-in SDK's manager (the SDK is not served by a registry). Plain: it opens
// the sign-in URI and reads the result the sign-in page returns ("code" extra); it checks nothing.
package com.vk.auth.oauth.esia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.core.DeviceInfo

object VkEsiaOauthManager {

    const val REQUEST_CODE = 23451

    /** The app's ESIA client id: string resource "vk_esia_client_id", or "" when absent. */
    fun getEsiaClientId(context: Context): String = stringRes(context, "vk_esia_client_id")

    /** Where the ESIA page returns: string resource "vk_esia_redirect_url", or the kit's default. */
    fun getEsiaRedirectUrl(context: Context): String =
        stringRes(context, "vk_esia_redirect_url").ifEmpty { "https://oauth.${DeviceInfo.domain()}/esia_redirect" }

    fun startAuth(activity: Activity, uri: Uri) {
        activity.startActivityForResult(Intent(Intent.ACTION_VIEW, uri), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): VkEsiaAuthResult {
        if (requestCode != REQUEST_CODE) return VkEsiaAuthResult.Invalid
        val code = data?.getStringExtra("code")
        return if (resultCode == Activity.RESULT_OK && !code.isNullOrEmpty()) VkEsiaAuthResult.Success(code) else VkEsiaAuthResult.Fail
    }

    private fun stringRes(context: Context, name: String): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else ""
    }
}
