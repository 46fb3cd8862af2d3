/*
 * Builds a groups.join call in which group_id is always sent and every other argument is added
 * only when it holds a non-default value.
 */
package app.api.groups

import android.text.TextUtils
import app.resolver.AckRequest

open class JoinGroupRequest(
    private val groupId: Long,
    notSure: Boolean,
    source: String?,
    videoId: Int,
    ownerId: Long,
    inviteCode: String?
) : AckRequest("groups.join") {
    init {
        addParam("group_id", groupId)
        if (notSure) addParam("not_sure", 1)
        addSource(source)
        // Zero means absent here, so videoId 0 or ownerId 0 adds no parameter.
        if (videoId != 0) addParam("video_id", videoId)
        if (ownerId != 0L) addParam("owner_id", ownerId)
        if (inviteCode != null) addParam("invite_code", inviteCode)
    }

    private fun addSource(source: String?): JoinGroupRequest {
        // Null and empty strings are both skipped.
        if (!TextUtils.isEmpty(source)) {
            addParam("source", source)
        }
        return this
    }
}
