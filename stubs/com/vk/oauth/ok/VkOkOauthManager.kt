// Stand-in for the OK sign-in module's manager (not served by a registry). Plain: the app id comes
// from string resource "vk_ok_app_id"; a result of VkOkAuthActivity with a "code" extra succeeds.
package com.vk.oauth.ok

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import ru.ok.android.sdk.OkListener

object VkOkOauthManager {

    fun getAppId(context: Context): String {
        val id = context.resources.getIdentifier("vk_ok_app_id", "string", context.packageName)
        return if (id != 0) context.getString(id) else ""
    }

    fun getOkRedirectUri(): String = "okauth://ok"

    /** True when the result was the OK sign-in's; the listener then gets the code or the error. */
    fun onOAuthCodeFlowResult(requestCode: Int, resultCode: Int, data: Intent?, listener: OkListener): Boolean {
        if (requestCode != VkOkAuthActivity.REQUEST_CODE) return false
        val code = data?.getStringExtra("code")
        if (resultCode == Activity.RESULT_OK && !code.isNullOrEmpty()) listener.onSuccess(JSONObject().put("code", code))
        else listener.onError(data?.getStringExtra("error"))
        return true
    }
}
