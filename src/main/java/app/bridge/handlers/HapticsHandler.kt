/*
 * Turns web app haptic calls into device vibrations and answers each call through the bridge.
 * Impact and notification calls read one key from the JSON payload, resolve it to a vibration
 * pattern and then vibrate; the selection call uses a fixed pattern. Payload problems give
 * INVALID_PARAMS, a missing context gives UNKNOWN_ERROR, and a device that cannot vibrate gives
 * UNSUPPORTED_PLATFORM.
 */
package app.bridge.handlers

import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.apps.VibrationUtils
import org.json.JSONException
import org.json.JSONObject
import events.AdEventData
import webbridge.ViewBridge as BrowserBridge

class HapticsHandler(
    private val bridge: BrowserBridge
) {
    private val vibrationUtils = VibrationUtils()

    /**
     * Sends success only when vibrationUtils reports that the vibration ran, and a false result is
     * reported as unsupported.
     */
    private fun vibrate(method: WebAppMethod, pattern: VibrationUtils.VibrationPattern) {
        val context = bridge.context ?: run {
            bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
            return
        }

        if (vibrationUtils.vibrate(context, pattern)) {
            bridge.sendEventSuccess(method, BridgeHost.successResult())
        } else {
            bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.UNSUPPORTED_PLATFORM)
        }
    }

    /**
     * Bad JSON, a missing key and a value the resolver does not know all end as INVALID_PARAMS
     * before any vibration. For example, {"style":"medium"} vibrates with IMPACT_MEDIUM, while
     * {"style":"soft"} fails.
     */
    private fun parseAndVibrate(
        method: WebAppMethod,
        data: String,
        key: String,
        patternResolver: (String) -> VibrationUtils.VibrationPattern?
    ) {
        val value = try {
            JSONObject(data).getString(key)
        } catch (e: JSONException) {
            null
        }
        val pattern = value?.let(patternResolver)

        if (pattern == null) {
            bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.INVALID_PARAMS)
            return
        }

        vibrate(method, pattern)
    }

    /**
     * Returns null for any style other than light, medium and heavy; matching is case-sensitive,
     * so "Light" is rejected.
     */
    private fun vibrationPatternByHapticStyle(style: String) = when(style) {
        "light" -> VibrationUtils.VibrationPattern.IMPACT_LIGHT
        "medium" -> VibrationUtils.VibrationPattern.IMPACT_MEDIUM
        "heavy" -> VibrationUtils.VibrationPattern.IMPACT_HEAVY
        else -> null
    }

    private fun vibrationPatternByNotificationType(type: String) = when(type){
        "success" -> VibrationUtils.VibrationPattern.NOTIFICATION_SUCCESS
        "warning" -> VibrationUtils.VibrationPattern.NOTIFICATION_WARNING
        "error" ->VibrationUtils.VibrationPattern.NOTIFICATION_ERROR
        else -> null
    }

    fun hapticImpactOccurred(data: String) {
        parseAndVibrate(
            method = WebAppMethod.TAPTIC_IMPACT_OCCURRED,
            data = data,
            key = "style",
            patternResolver = (::vibrationPatternByHapticStyle)
        )
    }

    fun notificationOccurred(data: String) {
        parseAndVibrate(
            method = WebAppMethod.TAPTIC_NOTIFICATION_OCCURRED,
            data = data,
            key = "type",
            patternResolver = (::vibrationPatternByNotificationType)
        )
    }

    /**
     * The payload is ignored, and this call always uses the SELECTION_CHANGED pattern.
     */
    fun selectionChanged(data: String) {
        vibrate(
            method = WebAppMethod.TAPTIC_SELECTION_CHANGED,
            pattern = VibrationUtils.VibrationPattern.SELECTION_CHANGED
        )
    }

}
