package users

import com.google.gson.annotations.SerializedName

/**
 * The users shown stacked on a catalog app ("user_stack"): a caption and their photos.
 */
data class UserStack(
    @SerializedName("description")
    val description: String? = null,

    @SerializedName("photos")
    val photos: List<String>? = null
)
