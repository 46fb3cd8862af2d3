/*
 * Stores one short profile in a private SharedPreferences file, and separately keeps a migration
 * flag that isLoading and setLoading read and write. Writes go through apply, so they reach memory
 * at once and disk in the background.
 */
package app.auth2

import android.content.Context
import account.dto.ShortProfile
import com.vk.dto.common.id.UserId

/**
 * Persists one short profile (with its user's id) plus a boolean flag in a private preferences
 * file; the flag, not the fields, decides whether a profile exists.
 */
open class VkConnectStorage(context: Context) : ConfirmDataHolder {

    companion object {
        /**
         * These key names are the stored format; renaming one leaves previously saved values under
         * the old key, unread.
         */
        private const val PREF_NAME = "com.vk.superappkit.vkconnect"
        private const val USER_INFO_EXISTS = "userInfoExists"
        private const val FIRST_NAME = "firstName"
        private const val LAST_NAME = "lastName"
        private const val PHONE = "phone"
        private const val PHOTO_200 = "photo200"
        private const val EMAIL = "email"
        private const val USER_ID = "userId"
        private const val MIGRATION_WAS_COMPLETED = "migrationWasCompleted"
    }

    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    override fun getAuthData(): ShortProfile? {
        // Without the flag the method returns null even if field keys remain.
        return if (prefs.getBoolean(USER_INFO_EXISTS, false)) {
            // A stored 0 comes back as a null user id, matching setAuthData, which writes 0L when
            // the profile has no id.
            ShortProfile(
                firstName = prefs.getString(FIRST_NAME, null),
                lastName = prefs.getString(LAST_NAME, null),
                phone = prefs.getString(PHONE, null),
                photo200 = prefs.getString(PHOTO_200, null),
                email = prefs.getString(EMAIL, null),
                null,
                prefs.getLong(USER_ID, 0L).takeIf { it != 0L }?.let(::UserId)
            )
        } else {
            null
        }
    }

    override fun setAuthData(profile: ShortProfile?) {
        prefs.edit().apply {
            // A non-null profile overwrites every key, null fields included.
            if (profile != null) {
                putBoolean(USER_INFO_EXISTS, true)
                putString(FIRST_NAME, profile.firstName)
                putString(LAST_NAME, profile.lastName)
                putString(PHONE, profile.phone)
                putString(PHOTO_200, profile.photo200)
                putString(EMAIL, profile.email)
                putLong(USER_ID, profile.userId?.value ?: 0L)
            } else {
                // Clearing removes only the profile keys; the migration flag stays.
                remove(USER_INFO_EXISTS)
                remove(FIRST_NAME)
                remove(LAST_NAME)
                remove(PHONE)
                remove(PHOTO_200)
                remove(EMAIL)
                remove(USER_ID)
            }
        }.apply()
    }

    override fun isLoading(): Boolean {
        // Returns the migration-completed flag, or false if it was never set.
        return prefs.getBoolean(MIGRATION_WAS_COMPLETED, false)
    }

    override fun setLoading(isLoading: Boolean) {
        prefs.edit()
            .putBoolean(MIGRATION_WAS_COMPLETED, isLoading)
            .apply()
    }
}
