/*
 * Built from one JSON object by parse; the screen then reads the action and text directly, and the
 * timing through isOnStart, isOnClose and expiresAt.
 */
package app.request2

import app.model.AppLifecycleEvent
import org.json.JSONObject

/**
 * What apps.needToShowAction asks the mini-app screen to offer (recommend the app, add it to
 * the home screen, ...), the text to show, the moment to show it (on start or on close) and, for
 * the close-time prompt, how long the app must have been open first (ms).
 */
class NeedActionResult(
    val action: Action,
    val text: String?,
    private val event: AppLifecycleEvent?,
    private val showAfter: Long
) {

    /**
     * Both checks are false when the event is neither ON_START nor ON_CLOSE.
     */
    fun isOnStart(): Boolean = event == AppLifecycleEvent.ON_START

    fun isOnClose(): Boolean = event == AppLifecycleEvent.ON_CLOSE

    /**
     * Returns showAfter as stored, which parse has already turned into milliseconds.
     */
    fun expiresAt(): Long = showAfter

    enum class Action(private val key: String) {
        RECOMMEND("recommend"),
        ADD_TO_MAIN_SCREEN("add_to_main_screen"),
        RECOMMENDATION_FROM_NOTIFICATION("recommendation_from_notification"),
        NONE("none");

        fun key(): String = key

        companion object {
            /** An unknown key is NONE. */
            fun from(key: String?): Action = values().firstOrNull { it.key == key } ?: NONE
        }
    }

    /**
     * Example: {"action":"recommend","show_after":30} gives RECOMMEND, a null text, ON_CLOSE and
     * 30000 ms. A missing show_after gives 0, and a missing "text" gives null rather than an empty
     * string.
     */
    companion object {
        /** A missing "event" shows the prompt on close; "show_after" is in seconds. */
        fun parse(json: JSONObject): NeedActionResult = NeedActionResult(
            action = Action.from(json.optString("action")),
            text = json.optString("text", null),
            event = AppLifecycleEvent.values().firstOrNull { it.label == json.optString("event") }
                ?: AppLifecycleEvent.ON_CLOSE,
            showAfter = json.optLong("show_after") * 1000
        )
    }
}
