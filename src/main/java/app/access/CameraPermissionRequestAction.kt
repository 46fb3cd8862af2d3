/*
 * Opens the camera-access dialog for a CameraAccessFeature, first registering a camera
 * PermissionRequest2 under the owner's requestId, then passing the owner's callbackId to the
 * dialog.
 */
package app.access

import superapp.bridge.ServiceLocator
import app.browser.PermissionRequest2
import app.browser.RequestRegistry

internal class CameraPermissionRequestAction(owner: CameraAccessFeature) :
        () -> Unit {

    private val outer = owner

    override fun invoke() {
        RequestRegistry.getRegistry().register(PermissionRequest2(
                outer.requestId(),
                listOf(PermissionRequest2.PermissionType.CAMERA.value)
        ))
        ServiceLocator.dialogs().requestCameraAccess(outer.callbackId())
    }

}
