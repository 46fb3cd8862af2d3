/*
 * Connection-lost reason for error_data, defaulting to code 3 and "Connection lost", with an
 * optional description.
 */
package error

import com.google.gson.annotations.SerializedName

data class ReasonConnectionLost(
    @SerializedName("error_code")
    val errorCode: Int = 3,
    @SerializedName("error_reason")
    val errorReason: String = "Connection lost",
    @SerializedName("error_description")
    val errorDescription: String? = null,
)
