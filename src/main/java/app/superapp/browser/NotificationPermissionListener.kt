package app.superapp.browser

import app.access2.WebAppMethod
import events.AdEventData
import app.webapp.BottomSheetInfo

class NotificationPermissionListener(private val fragment: MiniAppBrowserView) : BottomSheetInfo.SheetListener {

    /**
     * Positive loads subscriptions and is tracked as "allow"; adsState may be null, in which case
     * nothing is tracked.
     */
    override fun onPositive() {
        fragment.loadSubscriptions()
        fragment.sessionState.adsState?.track("allow_notifications", "allow")
    }

    /**
     * Negative is handled as a denial and tracked as "deny".
     */
    override fun onNegative() {
        fragment.adController.sendFailure(WebAppMethod.ALLOW_NOTIFICATIONS, AdEventData.BridgeErrorCode.USER_DENIED)
        fragment.sessionState.adsState?.track("allow_notifications", "deny")
    }

    override fun onCancel() {
        fragment.adController.sendFailure(WebAppMethod.ALLOW_NOTIFICATIONS, AdEventData.BridgeErrorCode.USER_DENIED)
        fragment.sessionState.adsState?.track("allow_notifications", "deny")
    }
}
