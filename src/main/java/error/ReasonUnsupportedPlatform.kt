/*
 * Unsupported-platform reason for error_data, defaulting to code 6 and its reason text, with an
 * optional description.
 */
package error

import com.google.gson.annotations.SerializedName

data class ReasonUnsupportedPlatform(
    @SerializedName("error_code")
    val errorCode: Int = 6,
    @SerializedName("error_reason")
    val errorReason: String = "Unsupported platform",
    @SerializedName("error_description")
    val errorDescription: String? = null,
)
