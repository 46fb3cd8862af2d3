/*
 * Streams one device sensor to the web page as bridge events. The companion factories fix, per
 * instance, the start, stop and change events, the support check, the sensor source and the JSON
 * mapping. start validates an optional refresh rate and opens a subscription that pushes each
 * changed reading as a change event, and stop or unsubscribe dispose it. The single subscription
 * field is only replaced or cleared inside blocks passed to MainThread.runOnUiThread.
 */
package app.bridge.handlers

import android.content.Context
import app.access2.AdEventType
import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.ext.optIntOrNull
import app.util.MainThread
import events.AdEventData.BridgeErrorCode
import org.json.JSONObject
import schedulers.SchedulerProvider
import sensor.SensorFlows
import sensor.Vector3D
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import webbridge.ViewBridge

class SensorSubscriber<D : Any> private constructor(
    private val bridge: ViewBridge,
    private val startEvent: WebAppMethod,
    private val stopEvent: WebAppMethod,
    private val changedEvent: AdEventType,
    private val supportCheck: (Context) -> Boolean,
    private val sensorFlow: (Context, samplingPeriodUs: Int) -> Observable<D>,
    private val valueMapper: (D) -> JSONObject
) {
    /**
     * Holds at most one live sensor subscription; null means none is running.
     */
    private var subscription: Disposable? = null

    private fun subscribe(context: Context, refreshRate: Int) {
        // The refresh rate is multiplied by 1000 to give the sampling period in microseconds, so
        // the default 1000 becomes 1000000.
        val delay = refreshRate * 1000
        // Consecutive equal readings are dropped, so the page gets an event only when the value
        // changes; values reach the page through doOnNext, and the final subscriber ignores both
        // values and errors.
        val newSubscription = sensorFlow(context, delay)
            .distinctUntilChanged()
            .share()
            .subscribeOn(SchedulerProvider.io())
            .doOnNext(::sendValue)
            .subscribe({ ignoreValue(it) }, ::ignoreError)
        // The new stream is built before the old one is disposed, so a repeated start replaces the
        // running subscription instead of leaving two streams sending events.
        subscription?.dispose()
        subscription = newSubscription
    }

    private fun ignoreValue(value: Any?) = Unit

    private fun ignoreError(error: Throwable) = Unit

    private fun sendValue(value: D) {
        val data = valueMapper(value)
        bridge.sendEvent(changedEvent, data)
    }

    /**
     * Clears the subscription without sending any event to the page, unlike stop.
     */
    fun unsubscribe() {
        MainThread.runOnUiThread {
            subscription?.dispose()
            subscription = null
        }
    }

    fun start(params: String?) {
        MainThread.runOnUiThread {
            try {
                // A missing context throws here and is reported through sendError in the catch
                // below.
                val context = bridge.context ?: error("The bridge has no context")
                if (supportCheck(context)) {
                    val data = params?.let { JSONObject(it) }
                    val refreshRate = data?.optIntOrNull("refresh_rate")
                    // An absent refresh_rate falls back to DEFAULT_REFRESH_RATE, while a given one
                    // must lie in 20..1000, so 15 is rejected with INVALID_PARAMS and 20 is
                    // accepted.
                    if (refreshRate == null || refreshRate.isValidRefreshRate()) {
                        subscribe(context, refreshRate ?: DEFAULT_REFRESH_RATE)
                        // Success is reported right after subscribing, before any sensor value has
                        // arrived.
                        bridge.sendEventSuccess(startEvent, BridgeHost.successResponse())
                    } else {
                        bridge.sendEventFailed(startEvent, BridgeErrorCode.INVALID_PARAMS)
                    }
                } else {
                    bridge.sendEventFailed(startEvent, BridgeErrorCode.UNSUPPORTED_PLATFORM)
                }
            } catch (t: Throwable) {
                bridge.sendError(startEvent, t)
            }
        }
    }

    /**
     * Reports success even when no subscription was running.
     */
    fun stop() {
        MainThread.runOnUiThread {
            try {
                subscription?.dispose()
                subscription = null
                bridge.sendEventSuccess(stopEvent, BridgeHost.successResponse())
            } catch (t: Throwable) {
                bridge.sendError(stopEvent, t)
            }
        }
    }

    companion object {
        fun createAccelerometer(bridge: ViewBridge): SensorSubscriber<Vector3D> =
            SensorSubscriber(
                bridge,
                WebAppMethod.ACCELEROMETER_START,
                WebAppMethod.ACCELEROMETER_STOP,
                AdEventType.ACCELEROMETER_CHANGED,
                SensorFlows::hasAccelerometer,
                SensorFlows::accelerometerFlow,
                { vector ->
                    JSONObject().apply {
                        put("x", vector.x)
                        put("y", vector.y)
                        put("z", vector.z)
                    }
                }
            )

        /**
         * The orientation vector's x, y and z are sent to the page as alpha, beta and gamma.
         */
        fun createDeviceMotion(bridge: ViewBridge): SensorSubscriber<Vector3D> =
            SensorSubscriber(
                bridge,
                WebAppMethod.DEVICE_MOTION_START,
                WebAppMethod.DEVICE_MOTION_STOP,
                AdEventType.DEVICE_MOTION_CHANGED,
                SensorFlows::hasAccelerometerAndMagnetometer,
                SensorFlows::orientationFlow,
                { vector ->
                    JSONObject().apply {
                        put("alpha", vector.x)
                        put("beta", vector.y)
                        put("gamma", vector.z)
                    }
                }
            )

        fun createGyroscope(bridge: ViewBridge): SensorSubscriber<Vector3D> =
            SensorSubscriber(
                bridge,
                WebAppMethod.GYROSCOPE_START,
                WebAppMethod.GYROSCOPE_STOP,
                AdEventType.GYROSCOPE_CHANGED,
                SensorFlows::hasGyroscope,
                SensorFlows::gyroscopeFlow,
                { vector ->
                    JSONObject().apply {
                        put("x", vector.x)
                        put("y", vector.y)
                        put("z", vector.z)
                    }
                }
            )

        /**
         * Both bounds are inclusive, so 1000 is still valid and 1001 is not.
         */
        private fun Int.isValidRefreshRate(): Boolean =
            this in MIN_REFRESH_RATE..MAX_REFRESH_RATE

        private const val MIN_REFRESH_RATE = 20
        private const val MAX_REFRESH_RATE = 1000
        private const val DEFAULT_REFRESH_RATE = 1000
    }
}
