/*
 * Changes only the auth host's router: it builds VkAuthRouter with the intent's
 * "disableEnterPhone" flag and exposes the provider flow info that the host read from the intent.
 */
package com.vk.auth.main

import app.auth2.AuthFlowRouter
import app.auth2.VkAuthRouter
import com.vk.auth.DefaultAuthActivity
import oauth.VkOAuthRouterInfo
import res.R

/**
 * The kit's auth activity: the auth host with VkAuthRouter (the OAuth widget for password steps,
 * the web pages for ban, passport, restore and support). Opened with "disableEnterPhone", it closes
 * instead of opening a phone screen that has no outside sign-in data.
 */
open class VkClientAuthActivity : DefaultAuthActivity() {

    /**
     * Runs inside the host's onCreate, after handleIntent; a missing intent or extra gives false.
     */
    override fun createRouter(): AuthFlowRouter =
        VkAuthRouter(this, supportFragmentManager, R.id.fragment_container, intent?.getBooleanExtra("disableEnterPhone", false) ?: false)

    /** The outside provider's flow the activity was opened for, if any. */
    fun oAuthRouterInfo(): VkOAuthRouterInfo? = routerInfo
}
