/*
 * Maps one OAuth JSON answer to a result or an exception, checking the error code, then ban info,
 * in a fixed order.
 */
package handlers

import api.ApiException2
import app.core.AppContext
import auth.model.RequestContext
import auth.errors.BanException
import autherrors.WrongPasswordException
import nu.BanInfo
import http.HttpUrlPostCall
import org.json.JSONObject

/**
 * Reads the OAuth host's answer to [call]: an "error" answer throws (WrongPasswordException for a
 * refused client, password or token, BanException for a blocked account), any other is returned as a
 * RequestContext.
 */
class ResponseHandler(
    private val manager: AppContext,
    private val call: HttpUrlPostCall,
    private val method: String,
    private val passwordSent: Boolean = false
) {

    fun handle(json: JSONObject): RequestContext {
        val answer = RequestContext(json)
        val error = answer.errorCode
        // An empty errorCode means success, and the answer is returned unchanged.
        if (error.isEmpty()) return answer
        // A missing description falls back to the error code itself.
        val description = answer.errorDescription.ifEmpty { error }
        // invalid_client is checked first, so it wins even when ban_info is also present.
        if (error == "invalid_client") throw WrongPasswordException(description, passwordSent)
        answer.json.optJSONObject("ban_info")?.let { throw BanException(BanInfo.fromJson(it)) }
        // Any other error becomes ApiException2 with code 0, named by method or, when that is
        // empty, by the call's URL. For example, invalid_grant without ban_info ends here.
        throw ApiException2(0, method.ifEmpty { call.url }, false, description)
    }
}
