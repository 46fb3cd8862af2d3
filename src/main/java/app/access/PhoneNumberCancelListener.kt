/*
 * Treats dismissing the phone sheet like a denial: it sends USER_DENIED for the method and records
 * a deny event.
 */
package app.access

import app.webapp.BottomSheetInfo
import events.AdEventData
import app.access2.WebAppMethod

internal class PhoneNumberCancelListener(owner: PhoneNumberAccessFeature) :
        BottomSheetInfo.CancelListener {
    private val outer = owner

    override fun onCancel() {
        outer.bridge?.let { it.sendEventFailed(WebAppMethod.GET_PHONE_NUMBER, AdEventData.BridgeErrorCode.USER_DENIED) }
        outer.analytics?.track("get_phone_number", "deny")
    }
}
