package app.zalnotix

import com.google.gson.annotations.SerializedName
import error.ClientError

/**
 * Failure event of the recommend prompt.
 */
data class RecommendError(
    @SerializedName("type")
    val type: String? = "VKWebAppRecommendFailed",
    @SerializedName("data")
    val clientError: ClientError? = null
) : AdLoadCallback
