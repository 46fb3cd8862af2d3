/*
 * Sends a batch of JSON events to a stats API call chosen by platform and a settings flag, and
 * waits on the calling thread for its Boolean result.
 */
package app.auth2

import app.stat2.Platform
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import eventsink.EventSink
import superapp.bridge.ServiceLocator

class EventSubmitter : EventSink {
    override fun sendEvents(events: List<JsonElement>, platform: Platform): Boolean {
        // События отправляются одним JSON-массивом, метод API выбирается по платформе
        val body = JsonArray()
        events.forEach { body.add(it) }
        val payload = body.toString()
        // Unrecognised platform values return false without sending anything; each recognised
        // value has a primary and a secondary call, picked by the settings flag.
        val data = when (platform.value) {
            "SAK" -> if (ServiceLocator.settings().useSecondaryEndpoints()) {
                ServiceLocator.api().statsApi().sendSakEventsSecondary(payload)
            } else {
                ServiceLocator.api().statsApi().sendSakEvents(payload)
            }
            "VK" -> if (ServiceLocator.settings().useSecondaryEndpoints()) {
                ServiceLocator.api().statsApi().sendVkEventsSecondary(payload)
            } else {
                ServiceLocator.api().statsApi().sendVkEvents(payload)
            }
            else -> {
                return false
            }
        }

        // blockingFirst waits for the first emitted value; an error from the call is rethrown
        // here.
        return data.blockingFirst()
    }
}
