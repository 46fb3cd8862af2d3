/*
 * Access-denied reason for error_data, defaulting to code 11 and "Access denied", with an optional
 * description.
 */
package error

import com.google.gson.annotations.SerializedName

data class ReasonAccessDenied(
    @SerializedName("error_code")
    val errorCode: Int = 11,
    @SerializedName("error_reason")
    val errorReason: String = "Access denied",
    @SerializedName("error_description")
    val errorDescription: String? = null,
)
