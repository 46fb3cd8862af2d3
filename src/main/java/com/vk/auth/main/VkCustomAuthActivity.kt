package com.vk.auth.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.auth2.AuthLib
import app.auth2.AuthListener2
import superapp.bridge.ServiceLocator
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.ui.fastlogin.VkFastLoginView
import api.ApiResponse
import oauth.OAuthService
import res.LayoutIds
import mk.ResourceIds
import app.auth.ViewUtils

/**
 * Screen that hosts the fast-login view and closes itself once any auth result or service choice
 * arrives, the host's token for the account it handed over comes, or the fast login is finished.
 */
class VkCustomAuthActivity : AppCompatActivity() {

    private var toolbar: VkAuthToolbar? = null
    private var fastLoginView: VkFastLoginView? = null

    private val authCallback = object : AuthListener2 {

        override fun onAuthResult(authResult: ApiResponse) {
            closeAuth(this@VkCustomAuthActivity)
        }

        override fun onServiceSelected(service: OAuthService) {
            closeAuth(this@VkCustomAuthActivity)
        }

        /** The host's token (native auth: JS exchanged the account the card handed over) ends the screen too. */
        override fun onToken(token: String) {
            if (loginStarted) closeAuth(this@VkCustomAuthActivity)
        }
    }

    /** Whether the card's login was tapped, so that the account went on to its sign-in. */
    private var loginStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // picks up the current theme's resources.
        setTheme(ServiceLocator.getThemeProvider().getThemeRes(ServiceLocator.getCurrentTheme()))
        setContentView(LayoutIds.activityCustomAuth)

        toolbar = findViewById(ResourceIds.toolbar)
        fastLoginView = findViewById(ResourceIds.fastLoginView)

        toolbar?.let {
            it.setNavigationIconVisible(true)
        }
        toolbar?.let {
            it.setTitle(intent?.getStringExtra("extra_header_text").orEmpty())
        }
        toolbar?.setNavigationOnClickListener {
            closeAuth(this)
        }

        // Registered here and removed in onDestroy, so the registry does not keep this activity
        // alive after it is gone.
        AuthLib.addCallback(authCallback)

        fastLoginView?.setCallback(object : VkFastLoginView.Callback {

            override fun onFastLoginClicked() {
                loginStarted = true
                AuthLib.notifyCallbacks {
                    (it as? AuthListener2)?.onLoginStarted()
                }
            }

            // The card signed in the account it found (or had none): the screen closes.
            override fun onFinished() {
                if (!isFinishing) closeAuth(this@VkCustomAuthActivity)
            }
        })

        // A missing intent or extra leaves the alternative auth option off.
        fastLoginView?.setAnotherWayAuth((intent != null && intent.getBooleanExtra("extra_alt_auth_boolean", false)))
    }

    override fun onDestroy() {
        AuthLib.removeCallback(authCallback)
        super.onDestroy()
    }

    companion object {

        // Leaves the screen once the auth flow is finished or dismissed
        private fun closeAuth(activity: VkCustomAuthActivity) {
            activity.apply {
                // The context is set up from the activity before onBackPressed, which does the
                // actual closing.
                ViewUtils.initContext(this)
                onBackPressed()
            }
        }
    }
}
