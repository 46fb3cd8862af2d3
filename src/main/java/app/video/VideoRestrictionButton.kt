/*
 * Gson model of a restriction button whose action and title default to null.
 */
package app.video

import com.google.gson.annotations.SerializedName

data class VideoRestrictionButton(
    @SerializedName("action")
    val action: app.video.VideoRestrictionButton.Action? = null,
    @SerializedName("title")
    val title: String? = null
) {
    enum class Action(private val value: String) {
        /**
         * Gson reads the JSON value "play" into PLAY through this annotation.
         */
        @SerializedName("play")
        PLAY("play")
    }
}
