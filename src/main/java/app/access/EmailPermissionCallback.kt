package app.access

import app.access2.WebAppMethod
import app.apps.PermissionManager
import events.AdEventData
import app.webapp.BottomSheetInfo

/**
 * Sheet listener for the email permission prompt; negative (deny) and cancel both report
 * USER_DENIED, only positive (allow) subscribes for the grant.
 */
class EmailPermissionCallback(private val owner: EmailRequestHandler) : BottomSheetInfo.SheetListener {

    /**
     * Allow subscribes only when the permission handler returns an observable; otherwise nothing
     * is sent to the bridge and no "allow" is tracked.
     */
    override fun onPositive() {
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

    override fun onNegative() {
        owner.bridge?.let { bridge ->
            bridge.sendEventFailed(WebAppMethod.GET_EMAIL, AdEventData.BridgeErrorCode.USER_DENIED)
        }
        owner.analytics?.track("get_email", "deny")
    }

    override fun onCancel() {
        owner.bridge?.let { bridge ->
            bridge.sendEventFailed(WebAppMethod.GET_EMAIL, AdEventData.BridgeErrorCode.USER_DENIED)
        }
        owner.analytics?.track("get_email", "deny")
    }

    companion object {
        /**
         * The user allowed it: any emission of the grant retries the fetch, which reads the email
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
