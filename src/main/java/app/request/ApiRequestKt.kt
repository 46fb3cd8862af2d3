package app.request

import app.resolver.ApiRequest
import device.DeviceResponse
import methods.IdentityState
import org.json.JSONObject

fun <T> IdentityState<T>.toApiRequest(): ApiRequest<T> {
    // The receiver's name is copied to a local so that getName inside the anonymous class returns
    // it rather than calling itself.
    val name = name
    return object : ApiRequest<T>(method) {
        override fun parse(responseJson: JSONObject): T {
            return this@toApiRequest.parser.parse(DeviceResponse(responseJson))
        }

        override fun getName(): String = name
    }.apply {
        // The receiver's params are copied into the new request once, when it is created.
        params.putAll(this@toApiRequest.params)
    }
}
