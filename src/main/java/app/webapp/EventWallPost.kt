/*
 * Wall post key: post id plus owner UserId, both reassignable.
 */
package app.webapp

import com.vk.dto.common.id.UserId

data class EventWallPost(
    var postId: Int,
    var ownerId: UserId
)
