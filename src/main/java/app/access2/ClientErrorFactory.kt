/*
 * Maps failures to ClientError values whose errorData carries exactly one reason: connection lost,
 * unknown error, invalid params or user denied. The two typealiases let other features use this
 * same object under their own names.
 */
package app.access2

import api.ApiException2
import error.ClientError
import error.ReasonConnectionLost
import error.ReasonInvalidParams
import error.ReasonUnknownError
import error.ReasonUserDenied
import java.io.IOException

/**
 * The client errors that the typed bridge events (app.zalnotix) carry in their "data". The method
 * and the bridge name the call being answered; its request id is added when the event is sent.
 */
object ClientErrorFactory {

    /** A failed connection (an IOException or API code -1) is CONNECTION_LOST, anything else UNKNOWN_ERROR. */
    @JvmStatic
    fun fromThrowable(method: Any, bridge: Any?, error: Throwable): ClientError =
        if (error is IOException || (error is ApiException2 && error.code == -1)) {
            // For example, a SocketTimeoutException is an IOException and ends up here, and so
            // does an ApiException2 with code -1.
            ClientError(errorData = ClientError.ErrorData.ReasonConnectionLostValue(ReasonConnectionLost()))
        } else {
            // Any other ApiException2, such as one with code 5 or 6, loses its code here.
            ClientError(errorData = ClientError.ErrorData.ReasonUnknownErrorValue(ReasonUnknownError()))
        }

    @JvmStatic
    fun invalidParams(method: Any, bridge: Any?): ClientError =
        ClientError(errorData = ClientError.ErrorData.ReasonInvalidParamsValue(ReasonInvalidParams()))

    /**
     * createError produces this same user-denied reason.
     */
    @JvmStatic
    fun userDenied(method: Any, bridge: Any?): ClientError =
        ClientError(errorData = ClientError.ErrorData.ReasonUserDeniedValue(ReasonUserDenied()))

    /** As fromThrowable. */
    @JvmStatic
    fun errorFromThrowable(method: Any, bridge: Any?, error: Throwable): ClientError = fromThrowable(method, bridge, error)

    /** The user refused: as userDenied. */
    @JvmStatic
    fun createError(method: Any, bridge: Any?): ClientError = userDenied(method, bridge)
}

/** ClientErrorFactory, as the browser's result handlers name it. */
typealias BridgeErrorMapper = ClientErrorFactory

/** ClientErrorFactory, as the shortcut presenter names it. */
typealias AccessValidator = ClientErrorFactory
