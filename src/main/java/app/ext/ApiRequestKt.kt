package app.ext

import network.HttpRequest

internal fun HttpRequest.getApiRequest(): ApiRequestHolder.ApiRequest? {
    // Null when the request carries no ApiRequest tag.
    return tag(ApiRequestHolder.ApiRequest::class.java)
}
