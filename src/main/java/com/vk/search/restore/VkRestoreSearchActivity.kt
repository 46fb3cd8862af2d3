package com.vk.search.restore

import com.vk.superapp.browser.ui.VkBrowserActivity

/**
 * Hosts the people search that finds the account to restore (started for a result).
 */
class VkRestoreSearchActivity : VkBrowserActivity()
