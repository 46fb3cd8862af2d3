package app.video

import app.status.ContactStatus
import com.google.gson.annotations.SerializedName

/**
 * Field names come from the c_2 keys; isNotificationsBlocked may be absent, enabled may not.
 */
data class VideoLiveInfo(
    @SerializedName("enabled")
    var enabled: ContactStatus,
    @SerializedName("is_notifications_blocked")
    var isNotificationsBlocked: ContactStatus?
)
