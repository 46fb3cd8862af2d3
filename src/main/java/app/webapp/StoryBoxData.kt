package app.webapp

import serialize.Parcel2

/**
 * A story box a mini-app asks to show: the box (an app.drabeno.DrabeNoBox), the width of the
 * app's screen, the user and the page's request id.
 */
data class StoryBoxData(
    val box: Parcel2.SerializableItem,
    val width: Int?,
    val userId: Long,
    val requestId: String
)
