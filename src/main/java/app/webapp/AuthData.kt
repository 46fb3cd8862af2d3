/*
 * Holds an access token, user id and secret; the secondary constructor converts a raw Long id with
 * UserIdUtils.
 */
package app.webapp

import userid.UserIdUtils
import com.vk.dto.common.id.UserId

data class AuthData(
    val accessToken: String?,
    val userId: UserId,
    val secret: String?
) {

    constructor(accessToken: String?, userId: Long, secret: String?)
            : this(accessToken, UserIdUtils.toUserId(userId), secret)

}
