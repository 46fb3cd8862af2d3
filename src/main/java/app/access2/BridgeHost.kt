/*
 * Builds the bridge's fixed JSON answers. Each call returns a new JSONObject, so a caller may add
 * fields without changing other answers.
 */
package app.access2

import events.AdEventData
import org.json.JSONObject

/** The fixed answers that the bridge methods send to a mini-app page. */
object BridgeHost {

    /** `{"result": true}`, the plain success of a method. */
    @JvmStatic
    fun successResult(): JSONObject = JSONObject().put("result", true)

    /**
     * successResponse, successData and RECOMMEND_APP_PARAMS all give the same {"result": true} as
     * successResult.
     */
    @JvmStatic
    fun successResponse(): JSONObject = successResult()

    @JvmStatic
    fun successData(): JSONObject = successResult()

    @JvmStatic
    fun emptyJson(): JSONObject = JSONObject()

    /** The error of a request that failed for no known reason. */
    @JvmStatic
    fun defaultError(): JSONObject = AdEventData.BridgeErrorCode.UNKNOWN_ERROR.toJson()

    /** What the page learns once the app was recommended. */
    object RECOMMEND_APP_PARAMS {
        fun toJson(): JSONObject = successResult()
    }
}
