package app.drabeno

import org.json.JSONException

/**
 * Kinds of action behind a story element, under their wire names ("action_type"). Only the
 * supported ones may stand behind a clickable zone.
 */
enum class ActionType(val value: String, val isSupported: Boolean) {
    MENTION("mention", true),
    HASHTAG("hashtag", true),
    TEXT("text", false),
    GEO("geo", false),
    LINK("link", true),
    TIME("time", false),
    QUESTION("question", false),
    EMOJI("emoji", false),
    STICKER("sticker", false),
    MARKET_ITEM("market_item", true),
    APP("app", true),
    SITUATIONAL_THEME("situational_theme", false);

    companion object {
        fun findByValue(value: String?): ActionType? = values().firstOrNull { it.value == value }

        @Throws(JSONException::class)
        fun fromValue(value: String?): ActionType =
            findByValue(value) ?: throw JSONException("unknown action type $value")
    }
}
