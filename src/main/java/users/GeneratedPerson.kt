/*
 * Gson fills the raw fields, and id and gender turn rawId and sex into typed values on every read.
 * An absent id gives UserId(0), which UserIdUtils.isValid rejects.
 */
package users

import app.model.Gender
import com.google.gson.annotations.SerializedName
import com.vk.dto.common.id.UserId
import database.DatabaseCity

/**
 * A user as the friends and people lists return it; every field but the id may be absent.
 */
data class GeneratedPerson(
    @SerializedName("id")
    private val rawId: Long = 0,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("sex")
    private val sex: Int? = null,
    @SerializedName("is_closed")
    val isClosed: Boolean? = null,
    @SerializedName("can_access_closed")
    val canAccessClosed: Boolean? = null,
    @SerializedName("photo_50")
    val photo50: String? = null,
    @SerializedName("photo_100")
    val photo100: String? = null,
    @SerializedName("photo_200")
    val photo200: String? = null,
    @SerializedName("photo_400")
    val photo400: String? = null,
    @SerializedName("city")
    val city: DatabaseCity? = null
) {
    // Gson reads the server's plain numbers; the typed forms are derived from them.
    val id: UserId get() = UserId(rawId)

    /**
     * An absent sex gives null without calling Gender.from; each read maps the stored number
     * again.
     */
    val gender: Gender? get() = sex?.let { Gender.from(it) }
}
