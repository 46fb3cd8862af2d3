package app.access

import app.webapp.BottomSheetInfo
import events.AdEventData
import app.access2.BridgeMethod

/**
 * Dismissing the sheet counts as a refusal, so the web app always gets an answer.
 */
internal class PhoneNumberCancelListener(owner: PhoneNumberAccessFeature) :
        BottomSheetInfo.OnCancelListener {
    private val outer = owner

    override fun onCancel() {
        outer.bridge?.let { it.sendEventFailed(BridgeMethod.GET_PHONE_NUMBER, AdEventData.BridgeErrorCode.USER_DENIED) }
        outer.analytics?.track("get_phone_number", "deny")
    }
}
