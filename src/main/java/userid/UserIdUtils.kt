/*
 * Wraps raw Long ids in UserId; toUserId, fromLong and the extension do the same, and isValid
 * rejects null and 0.
 */
package userid

import com.vk.dto.common.id.UserId

object UserIdUtils {

    @JvmStatic
    fun toUserId(id: Long): UserId = UserId(id)

    @JvmStatic
    fun fromLong(id: Long): UserId = UserId(id)

    /** Any id other than 0 names a user or a community. */
    @JvmStatic
    fun isValid(userId: UserId?): Boolean = userId != null && userId.value != 0L
}

fun Long.toUserId(): UserId = UserId(this)
