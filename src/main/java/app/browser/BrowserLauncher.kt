/*
 * Opens a link with ACTION_VIEW, preferring one app when possible, and logs the failure when no
 * app handles it.
 */
package app.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.util.LogDispatcher

/**
 * Opens links that a screen does not keep in its own WebView.
 */
object BrowserLauncher {

    /** Opens [url] in the app [packageName] when it is installed, else in any app that shows links. */
    fun open(context: Context, packageName: String?, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A null result from resolveActivity means the package is absent or cannot open the link.
        // Clearing the package then lets the system pick any handler.
        if (packageName != null && intent.setPackage(packageName).resolveActivity(context.packageManager) == null) {
            intent.setPackage(null)
        }
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogDispatcher.logException(e)
        }
    }
}
