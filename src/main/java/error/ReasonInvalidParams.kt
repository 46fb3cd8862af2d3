/*
 * Invalid-params reason for error_data, defaulting to code 5 and "Invalid params", with an
 * optional description.
 */
package error

import com.google.gson.annotations.SerializedName

data class ReasonInvalidParams(
    @SerializedName("error_code")
    val errorCode: Int = 5,
    @SerializedName("error_reason")
    val errorReason: String = "Invalid params",
    @SerializedName("error_description")
    val errorDescription: String? = null,
)
