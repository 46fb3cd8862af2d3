/*
 * Gson-mapped body of a SendMessageAction: required text, plus an optional raw JSON payload and an
 * optional show_confirmation flag, each bound to its snake_case key.
 */
package evratro.action

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SendMessageContent(
    @SerializedName("text") val text: String,
    @SerializedName("payload") val payload: JsonObject?,
    @SerializedName("show_confirmation") val showConfirmation: Boolean?
) {
    override fun toString(): String =
        "WidgetsKitActionSendMessageMessage(text=$text, payload=$payload, showConfirmation=$showConfirmation)"
}
