/*
 * Gson holder for a count and a list of user ids, both private, nullable and defaulting to null.
 */
package friends.dto

import com.google.gson.annotations.SerializedName

data class FriendsRequestsMutual(

    @SerializedName("count")
    private val count: Int? = null,

    @SerializedName("users")
    private val users: List<Int>? = null

)
