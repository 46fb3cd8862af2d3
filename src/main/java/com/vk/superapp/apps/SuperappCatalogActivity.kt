/*
 * Opens the catalog as a web page in this activity, on the services or games path of the auth
 * domain.
 */
package com.vk.superapp.apps

import android.content.Context
import app.core.AuthActivityArgs
import com.vk.superapp.browser.ui.VkBrowserActivity

/**
 * The catalog of mini-apps, its games or its services section.
 */
class SuperappCatalogActivity : VkBrowserActivity() {

    companion object {
        fun start(context: Context, games: Boolean = false) {
            // games = false, the default, gives the services section, so the URL ends in
            // /services.
            val section = if (games) "games" else "services"
            openUrl(context, "https://${AuthActivityArgs.domain()}/$section", SuperappCatalogActivity::class.java)
        }
    }
}
