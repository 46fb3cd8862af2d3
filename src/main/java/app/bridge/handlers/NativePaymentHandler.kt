/*
 * Answers IS_NATIVE_PAYMENT_ENABLED by running the native payment availability check and sending
 * the result back over the bridge. The check runs off the main thread and its result or error is
 * delivered to the bridge on the main scheduler.
 */
package app.bridge.handlers

import app.access2.WebAppMethod
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import schedulers.SchedulerProvider
import superapp.bridge.AllowedPackages
import webbridge.ViewBridge

/**
 * Handler for native Google Pay availability checks.
 */
class NativePaymentHandler(private val bridge: ViewBridge) {

    /**
     * Check if native Google Pay is enabled.
     */
    fun isNativePaymentEnabled(payload: String?) {
        val method = WebAppMethod.IS_NATIVE_PAYMENT_ENABLED
        if (!bridge.checkParams(method, payload)) return

        // Without a context no check starts and the method is reported as not handled.
        bridge.context?.let { ctx ->
            // Check Google Pay availability
            AllowedPackages.nativePayment().setNativePaymentLoading(ctx, true)
            // The availability Single or Observable is subscribed on io and observed on main. Its
            // Boolean goes to onPaymentAvailability and any error goes to onMethodError.
            AllowedPackages.nativePayment()
                .checkAvailability()
                .subscribeOn(Schedulers.io())
                .observeOn(SchedulerProvider.main())
                .subscribe(
                    ::onPaymentAvailability,
                    ::onPaymentAvailabilityError
                )
        } ?: bridge.onMethodNotHandled(method)
    }
    private fun onPaymentAvailability(isEnabled: Boolean) {
        // For example, an available result produces {"result": true}.
        val json = JSONObject().apply {
            put("result", isEnabled)
        }

        bridge.sendEventSuccess(WebAppMethod.IS_NATIVE_PAYMENT_ENABLED, json)
    }


    private fun onPaymentAvailabilityError(error: Throwable) {
        bridge.onMethodError(WebAppMethod.IS_NATIVE_PAYMENT_ENABLED, error)
    }
}
