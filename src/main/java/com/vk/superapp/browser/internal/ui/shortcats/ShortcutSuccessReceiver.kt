/*
 * Only logs a debug line when the launcher reports the shortcut as pinned. It changes no state and
 * does not read the intent.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.LogDispatcher

/**
 * Called back by the launcher once the user has accepted a pinned mini-app shortcut; the
 * browser itself checks the pinned shortcuts when it is resumed.
 */
class ShortcutSuccessReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LogDispatcher.logDebug("mini-app shortcut pinned")
    }
}
