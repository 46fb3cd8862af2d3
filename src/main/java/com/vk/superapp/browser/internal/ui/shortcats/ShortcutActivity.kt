/*
 * A screen with no layout of its own. onCreate builds the presenter with the shortcut's app id and
 * starts loading at once. The presenter answers through the ShortcutHost callbacks: an error
 * finishes the screen, and a result opens the app through the host and then finishes. onDestroy
 * dismisses the presenter so loading does not outlive the screen.
 */
package com.vk.superapp.browser.internal.ui.shortcats

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.model.ResolvingResult
import app.model.WebApiApplication
import app.shortcut.ShortcutHost
import app.shortcut.ShortcutLoadPresenter
import superapp.bridge.ServiceLocator

/**
 * Opened by a mini-app's home screen shortcut (ShortcutIntentFactory): loads the app by its id
 * (ShortcutLoadPresenter) and opens it through the host bridge.
 */
class ShortcutActivity : AppCompatActivity(), ShortcutHost {

    private lateinit var presenter: ShortcutLoadPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id extra is read as 0.
        presenter = ShortcutLoadPresenter(this, intent.getLongExtra(KEY_APP_ID, 0L))
        presenter.onConfirm()
    }

    override fun onDestroy() {
        presenter.onDismiss()
        super.onDestroy()
    }

    override fun onLoaded() = Unit

    override fun onProgress(timestamp: Long) = Unit

    /**
     * Any load error closes the screen without showing anything.
     */
    override fun onError() = finish()

    override fun onResult(info: ResolvingResult) {
        ServiceLocator.superappHost().openWebApp(info.app, info.embeddedUrl, info.groupId)
        finish()
    }

    companion object {
        private const val KEY_APP_ID = "app_id"

        /**
         * The flags start the screen in a fresh task and clear any existing task for it, so the
         * shortcut opens the app on its own.
         */
        fun createIntent(context: Context, app: WebApiApplication): Intent =
            Intent(context, ShortcutActivity::class.java)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(KEY_APP_ID, app.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
