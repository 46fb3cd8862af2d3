package error

import com.google.gson.annotations.SerializedName

data class ClientError(
    @SerializedName("error_type")
    val errorType: String = "client_error",
    @SerializedName("error_data")
    val errorData: ErrorData,
    @SerializedName("request_id")
    val requestId: String? = null,
) {
    /**
     * Each subclass wraps exactly one reason object. Gson gets no type tag for this sealed
     * hierarchy, so serializing it writes the wrapper field, for example "reasonUnknownError", as
     * a nested key.
     */
    sealed class ErrorData {
        data class ReasonUnknownErrorValue(
            val reasonUnknownError: ReasonUnknownError,
        ) : ErrorData()

        data class ReasonConnectionLostValue(
            val reasonConnectionLost: ReasonConnectionLost,
        ) : ErrorData()

        data class ReasonUserDeniedValue(
            val reasonUserDenied: ReasonUserDenied,
        ) : ErrorData()

        data class ReasonInvalidParamsValue(
            val reasonInvalidParams: ReasonInvalidParams,
        ) : ErrorData()

        data class ReasonUnsupportedPlatformValue(
            val reasonUnsupportedPlatform: ReasonUnsupportedPlatform,
        ) : ErrorData()

        data class ReasonActionCantUseInBackgroundValue(
            val reasonActionCantUseInBackground: ReasonActionCantUseInBackground,
        ) : ErrorData()

        data class ReasonAccessDeniedValue(
            val reasonAccessDenied: ReasonAccessDenied,
        ) : ErrorData()
    }
}
