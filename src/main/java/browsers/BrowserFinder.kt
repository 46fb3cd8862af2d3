/*
 * Chooses a browser package in two tries: first a custom-tabs provider, then whatever activity
 * handles a plain web link.
 */
package browsers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient

/**
 * Picks the browser that opens a web link: one with custom tabs (the user's default first), else
 * the default browser.
 */
object BrowserFinder {

    class BrowserInfo(val packageName: String, val useCustomTab: Boolean)

    /** Null when no app opens web links. */
    fun findBestBrowser(context: Context): BrowserInfo? {
        /**
         * Passing null lets the library consider all custom-tabs providers, preferring the default
         * browser when it supports them.
         */
        CustomTabsClient.getPackageName(context, null)?.let { return BrowserInfo(it, true) }
        /**
         * A bare https URI is enough to resolve the web-link handler. MATCH_DEFAULT_ONLY limits
         * the match to activities that accept default intents.
         */
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        val packageName = context.packageManager
            .resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
            ?: return null
        /**
         * This browser is opened plainly, so useCustomTab is false.
         */
        return BrowserInfo(packageName, false)
    }
}
