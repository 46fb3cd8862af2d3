package com.vk.superapp.navigation

/**
 * Analytics of the mini-app browser screen.
 */
interface VkBrowserAnalytics {
    /** A home-screen shortcut was added, asked for by the page ([fromBridge]) or by the user. */
    fun trackShortcutAdded(fromBridge: Boolean)
}
