/*
 * The result event of the recommend prompt, serialized with Gson.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName

/**
 * Result event of the recommend prompt: whether the app is now recommended.
 */
data class RecommendResponse(
    @SerializedName("type")
    val type: String = "VKWebAppRecommendResult",
    @SerializedName("data")
    val data: Data
) : Event {
    /**
     * The copy keeps the type and the result. For example, result true with the id "r1" serializes
     * data as {"result":true,"request_id":"r1"}.
     */
    override fun withRequestId(requestId: String): Event = copy(data = data.copy(requestId = requestId))

    data class Data(
        @SerializedName("result")
        val result: Boolean,
        @SerializedName("request_id")
        val requestId: String? = null
    )
}
