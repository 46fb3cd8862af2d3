/*
 * Models a client error for Gson as JSON with error_type, error_data and request_id keys.
 * errorData holds one of seven sealed wrappers, and each wrapper holds a single reason object.
 * FlatReason is attached to that field through JsonAdapter, so only the inner reason is written.
 * Gson's default settings leave out a null requestId.
 */
package error

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * errorType defaults to "client_error", so callers usually pass only errorData and, if known, a
 * request id.
 */
data class ClientError(
    @SerializedName("error_type")
    val errorType: String = "client_error",
    @SerializedName("error_data")
    @JsonAdapter(FlatReason::class)
    val errorData: ErrorData,
    @SerializedName("request_id")
    val requestId: String? = null,
) {
    /**
     * Each subclass wraps exactly one reason object. [FlatReason] writes only that reason's own
     * fields ({error_code, error_reason, ...}), the one error_data shape the page gets.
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

    /** Writes an [ErrorData] as its one reason object, without the wrapper's key. */
    class FlatReason : JsonSerializer<ErrorData> {
        /**
         * The context serializes the wrapper by its runtime class. For example, it gives
         * {"reasonUserDenied":{"error_code":4,"error_reason":"User denied"}}. single() keeps that
         * lone entry's value and throws if the object has zero or several entries.
         */
        override fun serialize(src: ErrorData, type: Type, context: JsonSerializationContext): JsonElement =
            context.serialize(src).asJsonObject.entrySet().single().value
    }
}
