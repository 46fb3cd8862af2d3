/*
 * Gson response for friends in which only items is public, while count and profiles are private
 * and profiles defaults to null.
 */
package friends.dto

import com.google.gson.annotations.SerializedName
import users.GeneratedPerson

data class FriendsGetFieldsResponse(
    @SerializedName("count")
    private val count: Int,
    @SerializedName("items")
    val items: List<GeneratedPerson>,
    @SerializedName("profiles")
    private val profiles: List<GeneratedPerson>? = null,
)
