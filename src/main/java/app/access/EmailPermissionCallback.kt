package app.access

import app.access2.WebAppMethod
import app.apps.PermissionManager
import events.AdEventData
import app.webapp.BottomSheetInfo

/**
 * Sheet listener for the email permission prompt; positive and cancel both report USER_DENIED,
 * only negative subscribes for the grant.
 */
class EmailPermissionCallback(private val owner: EmailRequestHandler) : BottomSheetInfo.SheetListener {

    override fun onPositive() {
        owner.bridge?.let { bridge ->
            bridge.sendEventFailed(WebAppMethod.GET_EMAIL, AdEventData.BridgeErrorCode.USER_DENIED)
        }
        owner.analytics?.track("get_email", "deny")
    }

    /**
     * Subscribes only when the permission handler returns an observable; otherwise nothing is sent
     * to the bridge and no "allow" is tracked.
     */
    override fun onNegative() {
        owner.permissionsHandler?.let { handler ->
            handler.observeGranted(PermissionManager.Permission.EMAIL)?.let { observable ->
                owner.router?.add(observable.subscribe(
                    { onPermissionGranted(owner, it) },
                    { onPermissionError(owner, it) }
                ))
                owner.analytics?.track("get_email", "allow")
            }
        }
    }

    override fun onCancel() {
        owner.bridge?.let { bridge ->
            bridge.sendEventFailed(WebAppMethod.GET_EMAIL, AdEventData.BridgeErrorCode.USER_DENIED)
        }
        owner.analytics?.track("get_email", "deny")
    }

    companion object {
        /**
         * The granted flag is ignored: any emission retries the fetch, which reads the email
         * again.
         */
        private fun onPermissionGranted(
            handler: EmailRequestHandler,
            granted: Boolean
        ) = handler.retryFetch()

        private fun onPermissionError(
            handler: EmailRequestHandler,
            error: Throwable
        ) = handler.bridge?.let { bridge -> bridge.sendError(WebAppMethod.GET_EMAIL, error) }
    }
}
