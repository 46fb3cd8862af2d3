package app.superapp.browser

import app.access2.WebAppMethod
import events.AdEventData
import app.webapp.BottomSheetInfo

class NotificationPermissionListener(private val fragment: MiniAppBrowserView) : BottomSheetInfo.SheetListener {

    /**
     * Positive is handled as a denial here and tracked as "deny"; adsState may be null, in which
     * case nothing is tracked.
     */
    override fun onPositive() {
        fragment.adController.sendFailure(WebAppMethod.ALLOW_NOTIFICATIONS, AdEventData.BridgeErrorCode.USER_DENIED)
        fragment.sessionState.adsState?.track("allow_notifications", "deny")
    }

    /**
     * Negative loads subscriptions and is tracked as "allow".
     */
    override fun onNegative() {
        fragment.loadSubscriptions()
        fragment.sessionState.adsState?.track("allow_notifications", "allow")
    }

    override fun onCancel() {
        fragment.adController.sendFailure(WebAppMethod.ALLOW_NOTIFICATIONS, AdEventData.BridgeErrorCode.USER_DENIED)
        fragment.sessionState.adsState?.track("allow_notifications", "deny")
    }
}
