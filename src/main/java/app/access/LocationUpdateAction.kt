/*
 * Callback that first sends a location permission request for the owner's request target to the
 * registry, then passes both flags to the owner's location update.
 */
package app.access

import app.browser.PermissionRequest2
import app.browser.RequestRegistry

internal class LocationUpdateAction(
    private val owner: UpdateFeature,
    private val enabled: Boolean,
    private val forced: Boolean
) : () -> Unit {
    override fun invoke() {
        RequestRegistry.getRegistry().send(
            PermissionRequest2(
                owner.requestTarget,
                listOf(PermissionRequest2.PermissionType.LOCATION.value)
            )
        )
        owner.updateLocation(enabled, forced)
    }
}
