/*
 * Fallback reason for error_data, defaulting to code 1 and "Unknown error", with an optional
 * description.
 */
package error

import com.google.gson.annotations.SerializedName

data class ReasonUnknownError(
    @SerializedName("error_code")
    val errorCode: Int = 1,
    @SerializedName("error_reason")
    val errorReason: String = "Unknown error",
    @SerializedName("error_description")
    val errorDescription: String? = null,
)
