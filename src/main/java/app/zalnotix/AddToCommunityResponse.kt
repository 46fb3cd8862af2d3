/*
 * Holds a successful add-to-community reply. Its nested Data carries the group id and an optional
 * request id.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName

data class AddToCommunityResponse(
    @SerializedName("type")
    val type: String = "VKWebAppAddToCommunityResult",
    @SerializedName("data")
    val data: Data
) : Event {
    /**
     * Builds a new reply with only requestId replaced. For example, groupId 5 stays 5, and the
     * original object is left unchanged.
     */
    override fun withRequestId(requestId: String): Event = copy(data = data.copy(requestId = requestId))

    override fun toString(): String = "Response(type=$type, data=$data)"

    data class Data(
        @SerializedName("group_id")
        val groupId: Long,
        @SerializedName("request_id")
        val requestId: String? = null
    )
}
