/*
 * Reports one screen's show, hide and dismiss events to the tracking navigator. It keeps the
 * handle returned when the screen was shown and reuses it for later events. A visibility flag
 * stops a hide from being reported twice until the screen is shown again.
 */
package app.auth.ui

import app.bottomsheet.DismissTrackingDialogFragment
import app.tracking.TrackingNavigator
import app.tracking.TrackingScreen

class ScreenTransitionHandler(
    private val screen: TrackingScreen,
    private val animated: Boolean
) : DismissTrackingDialogFragment.VisibilityListener {
    private var currentScreenHandle: TrackingScreen? = null
    private var visible = true

    override fun onShown() {
        // The previous handle is passed back in, so repeated shows update the same tracking
        // handle.
        currentScreenHandle = TrackingNavigator.trackScreenShown(currentScreenHandle, screen, null)
        visible = true
    }

    override fun onHidden() {
        if (visible) {
            TrackingNavigator.trackScreenHidden(screen, currentScreenHandle)
            visible = false
        }
    }

    fun dismiss() {
        // A non-animated dismiss reports nothing and leaves the visibility flag unchanged, so a
        // later onHidden still records the hide.
        if (animated) {
            TrackingNavigator.trackScreenDismissed(screen, currentScreenHandle)
            visible = false
        }
    }
}
