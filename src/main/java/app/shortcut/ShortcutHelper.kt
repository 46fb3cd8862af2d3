/*
 * Builds pinned home-screen shortcuts for web apps and checks which of them are already pinned.
 * getLauncherIconSize reports the launcher icon size in pixels. buildShortcutData pads a bitmap
 * and wraps it with the app in a ShortcutInfo, and requestPinShortcut turns that into a pin
 * request with the id "web_app_<appId>_<suffix>". isShortcutPinned splits that same id layout back
 * apart, so the id format and its parsing must change together.
 */
package app.shortcut

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import app.model.WebApiApplication
import com.vk.superapp.browser.internal.ui.shortcats.ShortcutSuccessReceiver
import superapp.bridge.ServiceLocator

object ShortcutHelper {

    fun requestPinShortcut(context: Context, webAppShortcut: ShortcutInfo, suffix: String?) {
        val app = webAppShortcut.app
        // A null suffix becomes the text "null", so app 42 gives "web_app_42_null". Splitting on
        // "_" puts the app id in segment 2 and the suffix in segment 3.
        val shortcutId = "web_app_${app.id}_$suffix"
        val openAppIntent = ServiceLocator.appIntentProvider
            .createShortcutIntent(context, app)
        // Every launch through this shortcut carries ref=home_screen.
        openAppIntent.putExtra("ref", "home_screen")
        // create the Shortcut
        val pinShortcutInfo = ShortcutInfoCompat.Builder(context, shortcutId)
            .setShortLabel(app.title)
            .setLongLabel(app.title)
            .setIcon(webAppShortcut.icon)
            .setIntent(openAppIntent)
            .build()

        // call the system to create a shortcut
        val callbackIntent = Intent(context, ShortcutSuccessReceiver::class.java)
            .setPackage(context.applicationContext.packageName)
        // Request code 1 and an intent without extras make every call reuse one PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes instead of adding another.
        ShortcutManagerCompat.requestPinShortcut(
            context, pinShortcutInfo,
            PendingIntent.getBroadcast(
                context,
                1,
                callbackIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            ).intentSender
        )
    }

    fun buildShortcutData(bitmapIcon: Bitmap, app: WebApiApplication): ShortcutInfo {
        val sideSize = bitmapIcon.width.coerceAtLeast(bitmapIcon.height)
        // Each edge gets padding of 20% of the longer side. A 100x80 icon gets 20 px, which gives
        // a 140x120 canvas with the icon drawn at (20, 20).
        val paddingSize = (sideSize * 0.2).toInt()
        val paddedIcon = Bitmap.createBitmap(
            bitmapIcon.width + paddingSize * 2,
            bitmapIcon.height + paddingSize * 2,
            bitmapIcon.config
        )
        val canvas = Canvas(paddedIcon)
        canvas.drawColor(Color.TRANSPARENT)
        canvas.drawBitmap(bitmapIcon, paddingSize.toFloat(), paddingSize.toFloat(), null)
        // The launcher crops adaptive icons with its mask, so the transparent margin keeps the
        // artwork inside the visible area. The fallback uses the unpadded bitmap.
        return ShortcutInfo(app, IconCompat.createWithAdaptiveBitmap(paddedIcon) ?: IconCompat.createWithBitmap(bitmapIcon))
    }

    fun getLauncherIconSize(context: Context): Int {
        // ShortcutManager exists only from API 25 (N_MR1), so older devices fall back to the
        // launcher's large icon size. Both branches return pixels.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).launcherLargeIconSize
        } else {
            val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
            maxOf(shortcutManager.iconMaxWidth, shortcutManager.iconMaxHeight)
        }
    }

    fun isShortcutPinned(context: Context, appId: Long, placement: String? = null): Boolean {
        // Below API 25 there is no ShortcutManager, so nothing is reported as pinned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false
        }
        val sm = context.getSystemService(ShortcutManager::class.java)
            ?: return false
        return sm.pinnedShortcuts.any {
            // The id "web_app_42_menu" splits into web, app, 42, menu. It matches appId 42 with
            // placement "menu" or null. A missing fourth segment is compared as an empty string.
            it.id.split("_").getOrNull(2)?.toLongOrNull() == appId
                    && WebAppIdMatcher.isWebAppId(it.id)
                    && (placement == null || it.id.split("_").getOrNull(3) ?: "" == placement)
        }
    }
}
