/*
 * Holds a successful reply to allowing messages from a group, with a boolean result and an
 * optional request id inside Data.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName

data class AllowMessagesFromGroupResponse(
    @SerializedName("type")
    val type: String = "VKWebAppAllowMessagesFromGroupResult",
    @SerializedName("data")
    val data: Data
) : Event {
    /**
     * Rebuilds both levels with only requestId replaced, because Data's fields are vals and cannot
     * be set in place.
     */
    override fun withRequestId(requestId: String): Event = copy(data = data.copy(requestId = requestId))

    override fun toString(): String = "Response(type=$type, data=$data)"

    data class Data(
        @SerializedName("result")
        val result: Boolean,
        @SerializedName("request_id")
        val requestId: String? = null
    )
}
