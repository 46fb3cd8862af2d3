/*
 * Returns the ApiRequest tag of an OkHttp request, or null without one.
 */
package app.ext

import okhttp3.Request

internal fun Request.getApiRequest(): ApiRequestHolder.ApiRequest? {
    return tag(ApiRequestHolder.ApiRequest::class.java)
}
