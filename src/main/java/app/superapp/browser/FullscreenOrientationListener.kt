/*
 * A lifecycle hook for the browser view. On start, it clears the refresh flag and locks the host
 * activity to portrait. On stop, it sets the flag and releases the lock, but only while the layout
 * counts as visible to RecyclerDecorationUtils.
 */
package app.superapp.browser

import android.content.pm.ActivityInfo
import android.widget.FrameLayout
import app.ext.RecyclerDecorationUtils

class FullscreenOrientationListener internal constructor(
        private val layout: FrameLayout,
        private val owner: MiniAppBrowserView
) : MiniAppBrowserView.LifecycleHook {

    override fun onStart() {
        owner.setNeedsRefresh(false)
        // When there is no host activity, the orientation is left unchanged.
        owner.getHostActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onStop() {
        if (RecyclerDecorationUtils.isVisible(layout)) {
            owner.setNeedsRefresh(true)
            owner.getHostActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

}
