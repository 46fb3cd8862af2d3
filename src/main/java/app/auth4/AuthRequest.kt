/*
 * Base for auth API requests: its constructor adds analytics parameters, marks the request signed,
 * signs it, and sets POST.
 */
package app.auth4

import app.auth3.AnalyticsParams
import app.resolver.ApiRequest

abstract class AuthRequest<T> : ApiRequest<T> {
    constructor(methodName: String) : super(methodName) {
        AnalyticsParams().params.forEach { addStringParam(it.first, it.second) }
        setSigned(true)
        sign()
        setPostRequest(true)
    }
}
