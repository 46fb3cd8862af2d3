/*
 * Lists the storage keys of an app for a web app, one page at a time, and returns them under
 * "keys" in a STORAGE_GET_KEYS event. It follows the same steps as the value lookup: parse the
 * payload, take the callback id from it, fetch through router, then reply with that id.
 */
package app.access

import app.access2.WebAppMethod
import events.AdEventData.BridgeErrorCode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator

class StorageGetKeysHandler : BaseAccessFeature() {
    public override fun execute(requestPayload: String?) {
        try {
            val args = JSONObject(requestPayload)
            // app_id is required and global defaults to false. For example,
            // {"app_id":7,"offset":20} requests fetchList(7, false, 20, 100).
            val appId = args.getLong("app_id")
            val requestGlobal = args.optBoolean("global", false)
            // Offset defaults to 0 and count to the API's default of 100 when absent. Negative
            // values are passed to storage unchecked.
            val offset = args.optInt("offset", 0)
            val count = args.optInt("count", 100)
            val bridgeHost = bridge
            var callbackId: String? = null
            if (bridgeHost != null) {
                callbackId = bridgeHost.getCallbackId(requestPayload)
            }
            val disposables = router
            // No router means no fetch and no reply.
            if (disposables != null) {
                val storage = ServiceLocator.getApiHolder().storage
                val fetchRequest = storage.fetchList(appId, requestGlobal, offset, count)

                val subscription = fetchRequest.subscribe(
                    { result -> this.sendStorageKeys(callbackId, result) },
                    { ex -> this.reportStorageKeysError(ex) }
                )
                disposables.add(subscription)
            }
        } catch (ex: JSONException) {
            val webView = bridge
            webView?.sendEventFailed(WebAppMethod.STORAGE_GET_KEYS, BridgeErrorCode.INVALID_PARAMS)
        }
    }

    private fun reportStorageKeysError(e: Throwable) {
        val webView = bridge
        // Any fetch failure is reduced to UNKNOWN_ERROR; the throwable is not passed on.
        webView?.sendEventFailed(WebAppMethod.STORAGE_GET_KEYS, BridgeErrorCode.UNKNOWN_ERROR)
    }

    private fun sendStorageKeys(callbackId: String?, keys: JSONArray) {
        val response = JSONObject()
        response.put("keys", keys)
        val bridgeHost = bridge
        bridgeHost?.sendEvent(WebAppMethod.STORAGE_GET_KEYS, response, callbackId)
    }
}
