/*
 * ServiceLocator.shortcutBridge() falls back to a new ShortcutIntentFactory on each call when no
 * host implementation is registered.
 */
package superapp.bridge

import android.content.Context
import android.content.Intent
import app.model.WebApiApplication

/**
 * The shortcut bridge: the intent that opens a mini-app from a home screen shortcut.
 */
interface MetaInfo {
    fun createShortcutIntent(context: Context, app: WebApiApplication): Intent
}
