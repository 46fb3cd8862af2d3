/*
 * Opens an external OAuth URI for a caller that launches it with start and awaits a result. The
 * launching intent's uuid is kept when the URI opens, survives recreation through instance state,
 * and goes into the result intent built from the returned URI.
 */
package com.vk.auth.oauth.vk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import base.BaseOauthActivity
import oauth2.ExternalAuth

internal class VkEvnoZoActivity : BaseOauthActivity() {

    private var uuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate so it is already set when base-class work in onCreate
        // runs.
        uuid = savedInstanceState?.getString("uuid")
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("uuid", uuid)
    }

    override fun shouldStartAuth(intent: Intent?): Boolean {
        // A null intent or one without the extra does not start auth.
        return intent?.getBooleanExtra("startAuth", false) ?: false
    }

    override fun onHandleOauthUri(oauthUri: Uri): Boolean {
        uuid = intent?.getStringExtra("uuid")
        // The caller's usePopup value arrives here and is passed on as startInNewTask.
        val startInNewTask = intent?.getBooleanExtra("openUriInApp", false) ?: false
        return ExternalAuth.openUri(this, oauthUri, startInNewTask)
    }

    override fun onBuildOauthIntent(uri: Uri): Intent {
        return ExternalAuth.parseResult(uri, uuid)
    }

    companion object {

        fun start(activity: Activity, uri: Uri, usePopup: Boolean, uuid: String, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, VkEvnoZoActivity::class.java)
                    .putExtra("startAuth", true)
                    .putExtra("openUriInApp", usePopup)
                    .putExtra("uuid", uuid)
                    .setData(uri),
                requestCode
            )
        }
    }
}
