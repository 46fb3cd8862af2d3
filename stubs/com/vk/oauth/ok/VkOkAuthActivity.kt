// Stand-in for the OK sign-in module's activity (not served by a registry). Plain: it is started
// for a result with the app id, key and redirect URL, and finishes as cancelled.
package com.vk.oauth.ok

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class VkOkAuthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val REQUEST_CODE = 4002

        fun startAuth(activity: Activity, appId: String, appKey: String, redirectUrl: String) {
            val intent = Intent(activity, VkOkAuthActivity::class.java)
                .putExtra("app_id", appId)
                .putExtra("app_key", appKey)
                .putExtra("redirect_url", redirectUrl)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
