/*
 * Relays the scope picker's outcome: a selection retries authorization through AuthDelegate, while
 * a cancel or an error is reported back over the bridge.
 */
package app.bridge.handlers

import app.access2.WebAppMethod
import app.browser.actions.PickerCallback
import events.AdEventData
import webbridge.ViewBridge

class AuthCallback internal constructor(
        private val authHandler: AuthDelegate,
        private val appId: Long,
        private val method: WebAppMethod,
        private val groupId: Long?,
        private val bridge: ViewBridge,
    ) : PickerCallback {
        override fun onSelected(scopes: List<String>) {
            // Passing proceed as true makes a later cancellation go to the bridge as an error
            // instead of reopening the picker.
            authHandler.authorize(appId, scopes, true, method, groupId)
        }

        override fun onCancel() {
            bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.USER_DENIED)
        }

        override fun onError(error: Throwable) {
            bridge.sendError(method, error)
        }
    }
