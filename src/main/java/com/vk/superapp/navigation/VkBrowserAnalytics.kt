package com.vk.superapp.navigation

import com.vk.superapp.navigation.data.AppShareType

/**
 * Analytics of the mini-app browser screen.
 */
interface VkBrowserAnalytics {
    /** A home-screen shortcut was added, asked for by the page ([fromBridge]) or by the user. */
    fun trackShortcutAdded(fromBridge: Boolean)

    /** Content of the app was shared through bridge [method] to [shareType]. */
    fun trackSharingEvent(method: String, shareType: AppShareType)
}
