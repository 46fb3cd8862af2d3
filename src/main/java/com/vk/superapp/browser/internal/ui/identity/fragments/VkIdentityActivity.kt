/*
 * Hosts a single fragment inside a container view built by createContentContainer, which
 * subclasses can override to supply their own layout and container id. On first creation it shows
 * a fragment only when the intent carries a fragmentClass extra. It finishes when that extra is
 * absent or when showing the fragment throws. Back presses go first to the current fragment if it
 * is a BackHandlingFragment that consumes them.
 */
package com.vk.superapp.browser.internal.ui.identity.fragments

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.util.LogDispatcher
import base.BackHandlingFragment
import res.ViewIds
import superapp.bridge.ServiceLocator
import ui.progress.BaseFragmentActivity

open class VkIdentityActivity : BaseFragmentActivity() {

    /**
     * Set in onCreate from the content container. onBackPressed looks up the current fragment by
     * this id.
     */
    private var fragmentContainerId: Int = 0

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(fragmentContainerId)
        if (fragment is BackHandlingFragment<*> && fragment.handleBackPressed()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ServiceLocator.getThemeProvider().getThemeRes(ServiceLocator.getAppTheme()))
        super.onCreate(savedInstanceState)
        val container = createContentContainer()
        setContentView(container.contentView)
        fragmentContainerId = container.fragmentContainerId

        // Skipped when the fragment manager already holds a fragment, for example after
        // recreation, so the restored fragment is kept.
        if (supportFragmentManager.findFragmentById(fragmentContainerId) == null) {
            val fragmentClass = intent?.getSerializableExtra("fragmentClass")
            try {
                if (fragmentClass != null) {
                    showFragment(fragmentContainerId)
                } else {
                    finish()
                }
            } catch (e: Exception) {
                LogDispatcher.logException(e)
                finish()
            }
        }
    }

    protected open fun createContentContainer(): ContentContainer {
        val fragmentContainer = FrameLayout(this).also {
            it.id = ViewIds.fragment_container
        }
        return ContentContainer(fragmentContainer, fragmentContainerId = fragmentContainer.id)
    }

    class ContentContainer(val contentView: View, val fragmentContainerId: Int)
}
