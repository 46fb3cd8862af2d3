/*
 * Reads values for a list of keys from app storage for a web app and returns them under "keys" in
 * a STORAGE_GET event. The callback id is taken from the raw payload before the fetch and carried
 * into the reply, so the web app can match the answer to its request. Parse errors answer
 * INVALID_PARAMS, and a failed fetch answers UNKNOWN_ERROR.
 */
package app.access

import app.access2.WebAppMethod
import events.AdEventData.BridgeErrorCode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator

class StorageGetHandler : BaseAccessFeature() {

    public override fun execute(rawResponse: String?) {
        try {
            val args = JSONObject(rawResponse)
            // keys and app_id are required, so a missing one throws JSONException; global defaults
            // to false. For example, {"keys":["a","b"],"app_id":7} fetches a and b for app 7, not
            // globally.
            val keysRaw = args.getJSONArray("keys")
            val appId = args.getLong("app_id")
            val requestGlobal = args.optBoolean("global", false)

            val bridgeHost = bridge
            var callbackId: String? = null
            if (bridgeHost != null) {
                callbackId = bridgeHost.getCallbackId(rawResponse)
            }

            val keysList = ArrayList<String>()
            val size = keysRaw.length()
            val count = keysRaw.length()
            // results of the add calls are collected but never read
            val list = ArrayList<Boolean>(count)

            for (i in 0 until size) {
                val value = keysRaw.getString(i)
                list.add(keysList.add(value))
            }

            val disposables = router
            // With no router the fetch is never started and the web app gets no reply.
            if (disposables != null) {
                val storage = ServiceLocator.getApiHolder().storage
                val keysArray = keysList.toTypedArray()
                val fetchRequest = storage.fetchValues(keysArray, appId, requestGlobal)

                val subscription = fetchRequest.subscribe(
                    { result -> this.sendStorageValues(callbackId, result) },
                    { ex -> this.reportStorageError(ex) }
                )
                disposables.add(subscription)
            }
        } catch (ex: JSONException) {
            val webView = bridge
            webView?.sendEventFailed(WebAppMethod.STORAGE_GET, BridgeErrorCode.INVALID_PARAMS)
        }
    }

    private fun reportStorageError(e: Throwable) {
        val webView = bridge
        webView?.sendEventFailed(WebAppMethod.STORAGE_GET, BridgeErrorCode.UNKNOWN_ERROR)
    }
    private fun sendStorageValues(callbackId: String?, values: JSONArray) {
        val response = JSONObject()
        // The fetched array is placed under keys as it is; its layout comes from storage, not from
        // this code.
        response.put("keys", values)
        val bridgeHost = bridge
        bridgeHost?.sendEvent(WebAppMethod.STORAGE_GET, response, callbackId)
    }
}
