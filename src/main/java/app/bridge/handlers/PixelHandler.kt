/*
 * Sends retargeting pixel or conversion hit requests on behalf of the web page and reports the
 * result over the bridge. Each instance is fixed by its factory to one PixelType and the matching
 * WebAppMethod. trackPixelEvent marks the method pending and validates params, then dispatchPixel
 * runs on the main thread. dispatchPixel parses the payload in buildPixelRequest, subscribes to
 * the banners request, and maps the Boolean result or error to bridge events.
 */
package app.bridge.handlers

import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.util.MainThread
import events.AdEventData
import io.reactivex.rxjava3.core.Observable
import app.ext.optFloatOrNull
import app.ext.optLongOrNull
import app.ext.optStringOrNull
import org.json.JSONException
import org.json.JSONObject
import api.PixelApi.BasePixelParams
import api.PixelApi.ConversionHitParams
import api.PixelApi.RetargetingHitParams
import app.apps.DisposableUtil
import superapp.bridge.ServiceLocator
import webbridge.ViewBridge as BrowserBridge

/**
 * Handler for retargeting pixel and conversion hit.
 */
class PixelHandler private constructor(private val bridge: BrowserBridge, private val pixelType: PixelType, private val eventType: WebAppMethod) {

    /**
     * Chooses which set of JSON fields buildPixelRequest reads and which banners call it makes.
     */
    private enum class PixelType {
        RETARGETING, CONVERSION
    }

    /**
     * Track pixel event (retargeting or conversion).
     */
    fun trackPixelEvent(payload: String?) {
        // Mark as pending in adsState
        bridge.presenter?.adsState?.markPending(eventType.methodName)

        // Validation runs after markPending, so the method is marked pending even when the params
        // are rejected.
        if (!bridge.checkParams(eventType, payload)) return

        // Run on main thread via MainThread.runNow()
        MainThread.runNow { dispatchPixel(payload) }
    }

    /**
     * Core dispatch logic for pixel event.
     */
    private fun dispatchPixel(payload: String?) {
        val view = bridge.presenter?.view
        // With no view there is nothing to attach the subscription to, so the event fails with
        // UNKNOWN_ERROR before any parsing.
        if (view == null) {
            bridge.sendEventFailed(eventType, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
            return
        }

        val requestObservable = try {
            // payload.toString() turns a null payload into the text "null", which JSONObject
            // rejects. Any parse or build failure, including a missing pixel_code, becomes
            // INVALID_PARAMS.
            buildPixelRequest(payload.toString())
        } catch (e: Throwable) {
            bridge.sendEventFailed(eventType, AdEventData.BridgeErrorCode.INVALID_PARAMS)
            return
        }
        val subscription = requestObservable.subscribe(
            ::onPixelResult,
            ::onPixelError
        )
        DisposableUtil.attachTo(subscription, view)
    }

    @Throws(JSONException::class)
    private fun buildPixelRequest(payload: String): Observable<Boolean> {
        val json = JSONObject(payload)
        val pixelCode = json.getString("pixel_code")
        // The appId is preferred; if it is null, the app's webViewUrl is used instead.
        val appId = bridge.presenter?.appId
            ?: bridge.presenter?.appInfo?.webViewUrl
        val userId = bridge.presenter?.userId
        val baseParams = BasePixelParams(pixelCode, appId, userId)

        return if (pixelType == PixelType.CONVERSION) {
            val conversionEvent = json.optStringOrNull("conversion_event")
            val conversionValue = json.optFloatOrNull("conversion_value")
            val params = ConversionHitParams(baseParams, conversionEvent, conversionValue)
            ServiceLocator.getComponents().banners.sendConversion(params)
        } else {
            // optString returns an empty string when event is absent, while the other retargeting
            // fields come back as null.
            val event = json.optString("event")
            val groupId = json.optLongOrNull("target_group_id")
            val priceListId = json.optLongOrNull("price_list_id")
            val productsEvent = json.optStringOrNull("products_event")
            val productsParams = json.optStringOrNull("products_params")
            val params = RetargetingHitParams(baseParams, event, groupId, priceListId, productsEvent, productsParams)
            ServiceLocator.getComponents().banners.sendRetargeting(params)
        }
    }

    /**
     * A false result from the banners call is reported as UNKNOWN_ERROR, not as a thrown error.
     */
    private fun onPixelResult(success: Boolean) {
        if (success) {
            bridge.sendEventSuccess(eventType, BridgeHost.emptyJson())
        } else {
            bridge.sendEventFailed(eventType, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
        }
    }

    /**
     * Errors emitted by the request go through onMethodError, unlike parse failures, which are
     * sent as INVALID_PARAMS.
     */
    private fun onPixelError(error: Throwable) {
        bridge.onMethodError(eventType, error)
    }

    /**
     * The constructor is private, so these factories are the only way to pair a PixelType with its
     * WebAppMethod.
     */
    companion object {
        /**
         * Create handler for retargeting pixel.
         */
        fun createRetargeting(bridge: BrowserBridge): PixelHandler {
            return PixelHandler(bridge, PixelType.RETARGETING, WebAppMethod.RETARGETING_PIXEL)
        }

        /**
         * Create handler for conversion hit.
         */
        fun createConversion(bridge: BrowserBridge): PixelHandler {
            return PixelHandler(bridge, PixelType.CONVERSION, WebAppMethod.CONVERSION_HIT)
        }
    }
}
