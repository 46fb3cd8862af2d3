package app.video

import contacts.ContactStatus
import yg.c_2

/**
 * Field names come from the c_2 keys; isNotificationsBlocked may be absent, enabled may not.
 */
data class VideoLiveInfo(
    @c_2("enabled")
    var enabled: ContactStatus,
    @c_2("is_notifications_blocked")
    var isNotificationsBlocked: ContactStatus?
)
