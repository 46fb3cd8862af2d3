package app.video

import yg.c_2

/**
 * Both fields default to null, so either may be missing.
 */
data class VideoRestrictionButton(
    @c_2("action")
    val action: app.video.VideoRestrictionButton.Action? = null,
    @c_2("title")
    val title: String? = null
) {
    /**
     * The c_2 key and the constructor value must stay equal.
     */
    enum class Action(private val value: String) {
        @c_2("play")
        PLAY("play")
    }
}
