/*
 * Declares callbacks that check an ad event or web app method for background work, and that report
 * a method's failure by bridge error code or its success with a JSON promise.
 */
package app.access2


import events.AdEventData
import org.json.JSONObject

interface BackgroundWorkCallback  {
    fun checkForBackgroundWork(event : AdEvent, overwrite : Boolean = true) : Boolean
    fun checkForBackgroundWork(method : WebAppMethod, overwrite : Boolean = true) : Boolean
    fun sendEventFailed(method: WebAppMethod, errorCode: AdEventData.BridgeErrorCode, result : String? = null, jsData: Pair<String, Any>? = null, jsFormat : String? = null)
    fun sendEventSuccess(method: WebAppMethod, promise : JSONObject, value : String? = null)
}
