/*
 * Plain holder of an order parsed from server JSON.
 */
package app.model

import org.json.JSONObject

/**
 * A mini-app's order: its id, the page to pay it on, and whether it is loaded yet.
 */
class AppSettings(
    private val orderId: Int,
    private val orderUrl: String?,
    private val loadState: LoadState
) {

    fun getOrderId(): Int = orderId

    fun getOrderUrl(): String? = orderUrl

    fun getLoadState(): LoadState = loadState

    companion object {
        /**
         * A missing order_id gives 0 and a missing order_url gives null. status is handed to
         * LoadState.parse, as an empty string when it is absent.
         */
        fun parse(json: JSONObject): AppSettings = AppSettings(
            orderId = json.optInt("order_id"),
            orderUrl = json.optString("order_url", null),
            loadState = LoadState.parse(json.optString("status"))
        )
    }
}
