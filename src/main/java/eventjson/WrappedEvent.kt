/*
 * Gson model of one outgoing event. SerializedName fixes the JSON keys, so the properties can be
 * renamed without changing the output.
 */
package eventjson

import com.google.gson.annotations.SerializedName

/**
 * An event as it is sent: its id and time (ms, as text), its category and action, and the ids of
 * the event and screen before it.
 */
class WrappedEvent(
    @SerializedName("id") val id: Int,
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("type") val category: String,
    @SerializedName("prev_event_id") val referrer: Int,
    @SerializedName("prev_nav_id") val referrerStart: Int,
    @SerializedName("type_action") val action: Any
) {
    companion object {
        /**
         * A plain factory over the constructor. Because action is typed Any, Gson serializes it by
         * its runtime type.
         */
        fun wrap(id: Int, timestamp: String, category: String, referrer: Int, referrerStart: Int, action: Any) =
            WrappedEvent(id, timestamp, category, referrer, referrerStart, action)
    }
}
