package app.video

import com.google.gson.annotations.SerializedName
import contacts.ContactStatus

/**
 * Field names come from the SerializedName keys; isNotificationsBlocked may be absent, enabled may not.
 */
data class VideoLiveInfo(
    @SerializedName("enabled")
    var enabled: ContactStatus,
    @SerializedName("is_notifications_blocked")
    var isNotificationsBlocked: ContactStatus?
)
