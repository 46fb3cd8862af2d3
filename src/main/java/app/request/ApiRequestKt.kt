package app.request

import app.resolver.ApiRequest
import device.DeviceResponse
import methods.IdentityState
import org.json.JSONObject

fun <T> toApiRequest(state: IdentityState<T>): ApiRequest<T> {
    // The state's name is copied to a local so that getName inside the anonymous class returns
    // it rather than calling itself.
    val name = state.name
    return object : ApiRequest<T>(state.method) {
        override fun parse(responseJson: JSONObject): T {
            return state.parser.parse(DeviceResponse(responseJson))
        }

        override fun getName(): String = name
    }.apply {
        // The state's params are copied into the new request once, when it is created.
        params.putAll(state.params)
    }
}
