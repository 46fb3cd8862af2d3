/*
 * Sealed tag type pairing a request's retry count with its method name.
 */
package app.ext

internal sealed class ApiRequestHolder {
    data class ApiRequest(
        val retryCount: Int,
        val method: String
    ) : ApiRequestHolder()
}
