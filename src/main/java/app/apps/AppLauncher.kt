/*
 * Launches another installed app by package name, or opens its store page when it isn't installed
 * and the caller allows it; both methods return whether an activity was started.
 */
package app.apps

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppLauncher {

    fun openApp(context: Context, packageName: String, allowStore: Boolean): Boolean {
        val appContext = context.applicationContext
        // Blank names and this app's own package are refused with false before any lookup.
        if (packageName.isBlank() || packageName == appContext.packageName) {
            return false
        }
        val intent = appContext.packageManager.getLaunchIntentForPackage(packageName)
        return if (intent != null) {
            appContext.startActivity(intent)
            true
        } else if (allowStore) {
            openStore(appContext, packageName)
        } else {
            false
        }
    }

    fun openStore(context: Context, packageName: String): Boolean {
        val appContext = context.applicationContext
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the application
            // context rather than an activity.
            appContext.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            // With no handler for the market scheme, the web store URL is tried; if that also has
            // no handler, false is returned.
            try {
                appContext.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (anfe: ActivityNotFoundException) {
                return false
            }
        }
        return true
    }

}
