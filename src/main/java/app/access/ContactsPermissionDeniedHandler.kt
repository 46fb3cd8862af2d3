/*
 * Answers a denied contacts permission by sending OPEN_CONTACTS a USER_DENIED failure; the denied
 * list is ignored, and nothing is sent without a bridge.
 */
package app.access

import app.access2.WebAppMethod
import events.AdEventData.BridgeErrorCode

class ContactsPermissionDeniedHandler(private val owner: ContactsHost) : Function1<List<*>, kotlin.Unit> {
    override fun invoke(deniedList: List<*>) {
        val bridge = owner.bridge
        if (bridge != null) {
            bridge.sendEventFailed(WebAppMethod.OPEN_CONTACTS, BridgeErrorCode.USER_DENIED)
        }
    }
}
