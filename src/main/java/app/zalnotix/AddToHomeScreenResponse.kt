/*
 * Holds a successful add-to-home-screen reply, with a boolean result and an optional request id
 * inside Data.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName

data class AddToHomeScreenResponse(
    @SerializedName("type")
    val type: String = "VKWebAppAddToHomeScreenResult",
    @SerializedName("data")
    val data: Data
) : Event {
    /**
     * Returns a fresh copy with requestId set. For example, result true with a null id becomes
     * result true with the given id.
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
