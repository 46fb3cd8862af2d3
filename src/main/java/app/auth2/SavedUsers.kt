package app.auth2

import android.content.Context
import com.vk.dto.common.id.UserId

/**
 * Interface that allows to remember logged in users
 */
interface SavedUsers {

    /**
     * Check if user is already stored
     */
    fun isSavedUser(context: Context, userId: UserId): Boolean

    /**
     * List of stored users
     */
    fun listSavedUsers(context: Context): List<UserEntry>

    /**
     * Save user
     * @return result of the operation. True for success, false for failure
     */
    fun saveUser(
        context: Context,
        userId: UserId,
        name: String,
        photo: String?,
        exchangeToken: String
    ): Boolean

    /** Forget a stored user; the no-op storage has nothing to forget. */
    fun removeUser(context: Context, userId: UserId): Boolean = false

    /**
     * Update user that is already stored
     * @return result of the operation. True for success, false for failure
     */
    fun updateUser(
        context: Context,
        userId: UserId,
        name: String,
        photo: String?,
        exchangeToken: String
    ): Boolean

    /**
     * User that may be already stored
     */
    data class UserEntry(
        val userId: UserId,
        val name: String,
        val avatar: String?,
        val exchangeToken: String,
        private val loggedIn: Boolean
    )

    /**
     * This object is the no-op fallback. It remembers nothing and reports failure on every write.
     */
    companion object {

        val DEFAULT: SavedUsers = object : SavedUsers {
            // This is always false, so callers treat every user as new.
            override fun isSavedUser(context: Context, userId: UserId) = false

            override fun listSavedUsers(context: Context): List<UserEntry> = emptyList()

            // Returning false signals that nothing was stored. Callers must not assume the user
            // can be listed later.
            override fun saveUser(
                context: Context,
                userId: UserId,
                name: String,
                photo: String?,
                exchangeToken: String
            ) = false

            // This fails as well, so an update never takes effect.
            override fun updateUser(
                context: Context,
                userId: UserId,
                name: String,
                photo: String?,
                exchangeToken: String
            ) = false
        }
    }
}
