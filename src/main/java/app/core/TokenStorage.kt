/*
 * Installs a new session token as ApiConfig's credentials and makes sure the account manager's
 * stored profile names the same user.
 */
package app.core

import account.dto.ShortProfile
import android.content.Context
import app.auth2.AccountManager
import com.vk.dto.common.id.UserId

/**
 * Where the kit keeps the session's token: the API credentials (ApiConfig), which the requests sign with.
 */
object TokenStorage {

    /**
     * The [userId]'s [accessToken] and [secret] become the credentials of the next requests; the session names
     * [userId] at once (its profile, fetched next, fills the rest).
     */
    @Suppress("UNUSED_PARAMETER")
    fun saveToken(context: Context, userId: UserId, accessToken: String, secret: String?, replace: Boolean) {
        ApiConfig.setCredentials(accessToken, secret)
        // A profile already held for this user is left alone, so its loaded fields are kept. With
        // no profile, or one for another user, a stub holding only the id is stored.
        if (AccountManager.getShortProfile()?.userId != userId) AccountManager.userInfoStorage.setAuthData(ShortProfile(null, null, null, null, null, null, userId))
    }
}
