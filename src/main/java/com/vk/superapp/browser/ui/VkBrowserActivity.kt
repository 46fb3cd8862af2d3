/*
 * One activity with three modes, chosen from its intent. A url extra shows a WebView with
 * JavaScript enabled, a fragmentClass extra shows that fragment through the base activity, and
 * anything else closes the screen. The companion builds these intents. openApp and openUrl add
 * FLAG_ACTIVITY_NEW_TASK when started from a non-activity context, which Android requires.
 * Subclasses reuse the url mode by passing their own class to openUrl.
 */
package com.vk.superapp.browser.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.model.WebApiApplication
import app.superapp.browser.CatalogBanner
import res.ViewIds
import ui.progress.BaseFragmentActivity

/**
 * The kit's browser screen: it shows the fragment it was started for (createIntent, openFragment),
 * the browser of a mini-app (createAppIntent, openApp) or a web page (openUrl).
 */
open class VkBrowserActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container gets a fixed id so that showFragment and the fragment manager's restore
        // after recreation both target the same view.
        val container = FrameLayout(this).apply { id = ViewIds.fragment_container }
        setContentView(container)
        val url = intent.getStringExtra(KEY_URL)
        // The url check comes first, so an intent that carries both extras shows the page. After
        // recreation the WebView is not restored from saved state; it loads the url again.
        when {
            url != null -> container.addView(WebView(this).apply {
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                loadUrl(url)
            })
            // After recreation the fragment manager restores the fragment.
            savedInstanceState != null -> Unit
            // This branch runs only on first creation. With neither extra, the screen finishes
            // straight away.
            intent.getSerializableExtra("fragmentClass") != null -> showFragment(container.id)
            else -> finish()
        }
    }

    /** The contact picker a mini-app page opened from this screen (request code 21) answers the page. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first fragment is checked, and only when it is a CatalogBanner. Other request
        // codes are left to super.
        if (requestCode == CONTACTS_CODE) {
            (supportFragmentManager.fragments.firstOrNull() as? CatalogBanner)?.onContactPicked(resultCode, data)
        }
    }

    companion object {
        private const val CONTACTS_CODE = 21
        private const val KEY_URL = "url"

        /**
         * Always targets VkBrowserActivity itself, never a subclass.
         */
        fun createIntent(context: Context, fragmentClass: Class<out Fragment>, args: Bundle): Intent =
            BaseFragmentActivity.createIntent(context, VkBrowserActivity::class.java, fragmentClass, args)

        /** The browser screen of mini-app [app] (CatalogBanner). */
        fun createAppIntent(context: Context, app: WebApiApplication): Intent =
            createIntent(context, CatalogBanner::class.java, CatalogBanner.appArgs(app))

        fun openApp(context: Context, app: WebApiApplication) {
            val intent = createAppIntent(context, app)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun openFragment(context: Context, fragmentClass: Class<out Fragment>, args: Bundle) {
            context.startActivity(createIntent(context, fragmentClass, args))
        }

        /** Shows the page at [url] in [activityClass]. */
        fun openUrl(context: Context, url: String, activityClass: Class<out VkBrowserActivity> = VkBrowserActivity::class.java) {
            // activityClass defaults to this class. Passing a subclass opens the page in that
            // subclass instead.
            val intent = Intent(context, activityClass).putExtra(KEY_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
