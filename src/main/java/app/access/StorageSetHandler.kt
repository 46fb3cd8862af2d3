/*
 * Stores a key and value for an app through the storage API and reports the outcome to the bridge,
 * echoing the owner id taken from the raw request.
 */
package app.access

import app.access2.WebAppMethod
import events.AdEventData
import superapp.bridge.ServiceLocator
import org.json.JSONException
import org.json.JSONObject

class StorageSetHandler : BaseAccessFeature() {
    override fun execute(str: String?) {
        try {
            // A missing key, value or app_id throws JSONException, which is answered as
            // INVALID_PARAMS; global defaults to false when absent.
            val json = JSONObject(str)
            val key = json.getString("key")
            val value = json.getString("value")
            val appId = json.getLong("app_id")
            val global = json.optBoolean("global", false)
            // The owner id is read before the request starts and is captured for the result event.
            val ownerId = bridge?.getStorageOwner(str)
            router?.add(ServiceLocator.getApi().storage.storeValue(key, value, appId, global).subscribe(
                { onStorageSet(this, ownerId, it) },
                { onStorageError(this, it) }
            ))
        } catch (ex: JSONException) {
            bridge?.let { bridge ->
                bridge.sendEventFailed(WebAppMethod.STORAGE_SET, AdEventData.BridgeErrorCode.INVALID_PARAMS)
            }
        }
    }

    companion object {
        private fun onStorageSet(
            handler: StorageSetHandler,
            ownerId: String?,
            result: Boolean
        ) = handler.bridge?.let { bridge ->
            bridge.sendEventResult(WebAppMethod.STORAGE_SET, JSONObject().put("result", result), ownerId)
        }

        /**
         * Any API error becomes UNKNOWN_ERROR; the throwable itself is not sent.
         */
        private fun onStorageError(
            handler: StorageSetHandler,
            error: Throwable
        ) = handler.bridge?.let { bridge ->
            bridge.sendEventFailed(WebAppMethod.STORAGE_SET, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
        }
    }
}
