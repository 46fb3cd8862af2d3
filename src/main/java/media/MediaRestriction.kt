/*
 * Gson-mapped restriction on a media item: a title, optional text and button, icon lists, a
 * disclaimer type and several flags typed as ContactStatus.
 */
package media

import app.video.VideoRestrictionButton
import contacts.ContactStatus
import com.google.gson.annotations.SerializedName

data class MediaRestriction(
    @SerializedName("title") val title: String,
    @SerializedName("text") val text: String?,
    @SerializedName("button") val button: VideoRestrictionButton?,
    @SerializedName("blur") val blur: ContactStatus?,
    @SerializedName("can_play") val canPlay: ContactStatus?,
    @SerializedName("can_preview") val canPreview: ContactStatus?,
    @SerializedName("card_icon") val cardIcon: List<Any>?,
    @SerializedName("disclaimer_type") val disclaimerType: Int?,
    @SerializedName("list_icon") val listIcon: List<Any>?,
    @SerializedName("always_shown") val alwaysShown: ContactStatus?
)
