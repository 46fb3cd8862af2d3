/*
 * Opens a URI in the browser picked by BrowserFinder, returning false when none is found or the
 * launch throws. When browserInfo.useCustomTab is set it builds a themed Custom Tabs intent with
 * title, share item, URL-bar hiding and a tinted close icon; otherwise it uses a plain ACTION_VIEW
 * intent. Either way the URI and the browser's package are set on the intent, and a new-task flag
 * is added when the context has no activity behind it.
 */
package app.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.ext.findActivity
import app.ext.getThemeColor
import app.shortcut.IconRenderer
import browsers.BrowserFinder
import androidx.browser.customtabs.CustomTabsIntent
import res.ColorIds
import res.DrawableIds
import widget.withAppTheme

object CustomTabOpener {

    fun openInBrowser(context: Context, uri: Uri): Boolean {
        // Colors and start animations are resolved against this themed context, while the close
        // icon is rendered with the original context.
        val themeContext = context.withAppTheme()
        val browserInfo = BrowserFinder.findBestBrowser(context) ?: return false

        val intent =
            if (browserInfo.useCustomTab) {
                val closeIconBitmap =
                    IconRenderer.renderIconBitmap(
                        context = context,
                        iconResId = DrawableIds.closeIcon,
                        colorFilter = themeContext.getThemeColor(ColorIds.closeIconColor),
                    )

                CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setToolbarColor(themeContext.getThemeColor(ColorIds.toolbarColor))
                    .setStartAnimations(themeContext, android.R.anim.fade_in, android.R.anim.fade_out)
                    .addDefaultShareMenuItem()
                    .enableUrlBarHiding()
                    .also { builder ->
                        if (closeIconBitmap != null) {
                            builder.setCloseButtonIcon(closeIconBitmap)
                        }
                    }
                    .build()
                    .intent
            } else {
                @Suppress("USELESS_CAST")
                android.content.Intent(android.content.Intent.ACTION_VIEW) as android.content.Intent
            }

        intent.data = uri
        // Pinning the package keeps the chooser out and sends the intent only to the found
        // browser.
        intent.setPackage(browserInfo.packageName)

        // Starting an activity from a context with no activity behind it requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context.findActivity() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // runCatching turns any exception from startActivity, such as ActivityNotFoundException,
        // into a false result.
        return runCatching { context.startActivity(intent) }.isSuccess
    }
}
