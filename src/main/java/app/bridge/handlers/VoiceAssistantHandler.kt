package app.bridge.handlers

import android.net.Uri
import android.util.Base64
import app.access2.BridgeHost
import app.access2.WebAppMethod
import events.AdEventData
import app.ext.getStringOrNull
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import webbridge.ViewBridge

/**
 * Handler for voice assistant events.
 */
class VoiceAssistantHandler(private val bridge: ViewBridge) {

    /**
     * Perform action in voice assistant.
     *
     * Implementation:
     * 1. Parse JSON payload with event_name and optional event_data
     * 2. Base64 decode event_data if present
     * 3. Build URL with event_name and, if present, event_data
     * 4. Open URL via the host's link opener
     * 5. Track event and send success callback
     */
    fun performVoiceAssistantEvent(payload: String?) {
        val method = WebAppMethod.VOICE_ASSISTANT_PERFORM_EVENT
        // A blocked method returns without sending any event, so the web side gets no reply at
        // all.
        if (bridge.isBlocked(method)) return
        if (!bridge.checkParams(method, payload)) return
        // Covers a null payload that checkParams let through, so the failure is reported as
        // MISSING_PARAMS.
        if (payload == null) {
            bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.MISSING_PARAMS)
            return
        }

        try {
            // Parse JSON and extract fields
            val json = JSONObject(payload)
            // getString throws JSONException when event_name is absent, which ends in
            // onMethodError and nothing is opened.
            val eventName = json.getString("event_name")
            val eventDataBase64 = json.getStringOrNull("event_data")

            // Base64 decode event_data if present
            val decodedEventData = eventDataBase64?.let {
                // Base64.decode throws IllegalArgumentException on bad input; the catch below
                // reports it through onMethodError.
                String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8)
            }

            // Build voice assistant URL
            val eventDataParam = if (decodedEventData != null) "&event_data=${Uri.encode(decodedEventData)}" else ""
            // Both values are percent-encoded, so '&' or '=' inside them cannot add or split query
            // parameters.
            val voiceAssistantUrl = "voice.example/assistant?event_name=${Uri.encode(eventName)}$eventDataParam"

            // With no context the URL is never opened and the method is reported as not handled.
            bridge.context?.let { ctx ->
                // Open URL and track analytics
                ServiceLocator.linkOpener().open(ctx, Uri.parse(voiceAssistantUrl))
                // An analytics failure is swallowed so that the success callback is still sent.
                runCatching {
                    bridge.presenter?.bridgeAnalytics?.trackBridgeEvent(method.methodName, null)
                }
                val result = BridgeHost.emptyJson()
                bridge.sendEventSuccess(WebAppMethod.VOICE_ASSISTANT_PERFORM_EVENT, result)
            } ?: bridge.onMethodNotHandled(WebAppMethod.VOICE_ASSISTANT_PERFORM_EVENT)
        } catch (e: JSONException) {
            bridge.onMethodError(WebAppMethod.VOICE_ASSISTANT_PERFORM_EVENT, e)
        } catch (e: IllegalArgumentException) {
            bridge.onMethodError(WebAppMethod.VOICE_ASSISTANT_PERFORM_EVENT, e)
        }
    }
}
