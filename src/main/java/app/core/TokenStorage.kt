package app.core

import android.content.Context
import com.vk.dto.common.id.UserId

/**
 * Where the kit keeps the session's token: the API credentials (ApiConfig), which the requests sign with.
 */
object TokenStorage {

    /** The [userId]'s [accessToken] and [secret] become the credentials of the next requests. */
    @Suppress("UNUSED_PARAMETER")
    fun saveToken(context: Context, userId: UserId, accessToken: String, secret: String?, replace: Boolean) {
        ApiConfig.setCredentials(accessToken, secret)
    }
}
