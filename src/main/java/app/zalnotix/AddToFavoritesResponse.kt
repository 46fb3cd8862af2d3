/*
 * Holds a successful add-to-favorites reply, with a boolean result and an optional request id
 * inside Data.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName

data class AddToFavoritesResponse(
    @SerializedName("type") val type: String = "VKWebAppAddToFavoritesResult",
    @SerializedName("data") val data: Data
) : Event {
    /**
     * Copies both the reply and its Data, because both are immutable; result keeps its value and
     * only requestId changes.
     */
    override fun withRequestId(requestId: String): Event = copy(data = data.copy(requestId = requestId))

    override fun toString(): String = "Response(type=$type, data=$data)"

    data class Data(
        @SerializedName("result") val result: Boolean,
        @SerializedName("request_id") val requestId: String? = null
    )
}
