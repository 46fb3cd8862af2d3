/*
 * User-denied reason for error_data, defaulting to code 4 and "User denied", with an optional
 * description.
 */
package error

import com.google.gson.annotations.SerializedName

data class ReasonUserDenied(
    @SerializedName("error_code")
    val errorCode: Int = 4,
    @SerializedName("error_reason")
    val errorReason: String = "User denied",
    @SerializedName("error_description")
    val errorDescription: String? = null,
)
