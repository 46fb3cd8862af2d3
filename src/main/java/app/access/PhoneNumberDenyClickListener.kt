/*
 * Handles the deny button by failing the get-phone-number method with USER_DENIED and tracking a
 * deny event; nothing is sent while bridge is null.
 */
package app.access

import app.webapp.BottomSheetInfo
import events.AdEventData
import app.access2.WebAppMethod

internal class PhoneNumberDenyClickListener(
        private val phoneNumberAccessFeature: PhoneNumberAccessFeature) :
        BottomSheetInfo.ClickListener {
    override fun onClick() {
        phoneNumberAccessFeature.bridge?.let { it.sendEventFailed(WebAppMethod.GET_PHONE_NUMBER, AdEventData.BridgeErrorCode.USER_DENIED) }
        phoneNumberAccessFeature.analytics?.track("get_phone_number", "deny")
    }
}
