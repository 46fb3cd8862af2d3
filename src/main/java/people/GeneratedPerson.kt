package people

import app.model.Gender
import com.google.gson.annotations.SerializedName
import com.vk.dto.common.id.UserId

/**
 * A user as friends.get (with fields) returns it: names, sex, privacy flags, city and photos.
 */
class GeneratedPerson(
    @SerializedName("id") private val rawId: Long = 0,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("sex") private val sex: Int? = null,
    @SerializedName("is_closed") val isClosed: Boolean? = null,
    @SerializedName("can_access_closed") val canAccessClosed: Boolean? = null,
    @SerializedName("city") val city: City? = null,
    @SerializedName("photo_50") val photo50: String? = null,
    @SerializedName("photo_100") val photo100: String? = null,
    @SerializedName("photo_200") val photo200: String? = null,
    @SerializedName("photo_400") val photo400: String? = null
) {
    val id: UserId
        get() = UserId(rawId)

    val gender: Gender
        get() = Gender.from(sex ?: 0)

    class City(@SerializedName("title") val title: String? = null)
}
