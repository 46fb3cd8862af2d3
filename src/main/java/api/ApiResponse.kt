package api

import com.vk.dto.common.id.UserId

/**
 * The result of a sign-in: the access token, its secret and the user it belongs to.
 */
data class ApiResponse(
    val accessToken: String,
    val secret: String?,
    val userId: UserId
) {
    /** The access token. */
    val token: String
        get() = accessToken
}
