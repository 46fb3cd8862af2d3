/*
 * Generic description of an API call whose answer parser produces T.
 */
package methods

import device.DeviceResponse

/**
 * An API method call held as data: the method's name, its parameters and the parser of its
 * answer. toApiRequest turns it into a request that can be sent.
 */
open class IdentityState<T>(
    val method: String,
    val params: Map<String, String>,
    val parser: Parser<T>
) {
    /**
     * Returns the same value as method.
     */
    val name: String
        get() = method

    /**
     * Turns a device response into T and can be written as a lambda.
     */
    fun interface Parser<T> {
        fun parse(response: DeviceResponse): T
    }
}
