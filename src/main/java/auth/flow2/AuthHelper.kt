/*
 * Wraps two sign-in calls of the auth API: a token exchange for an auth request, and a sign-in
 * with a silent token and uuid.
 */
package auth.flow2

import android.content.Context
import api.ApiResponse
import api.AuthApi2
import app.auth.request.AuthRequest
import app.auth2.AuthPhoneResult
import io.reactivex.rxjava3.core.Observable
import jalsavel.AuthInfoItem
import superapp.bridge.superappApi

/**
 * The sign-in calls that turn what a flow has gathered into the account's credentials.
 */
object AuthHelper {

    /**
     * Exchanges [request] (a login and password, or a confirmed phone session) for the
     * credentials; the libverify data of [meta], when there is some, goes along as the
     * verification token.
     */
    fun createTokenExchangeTransform(authService: AuthApi2, request: AuthRequest, meta: AuthPhoneResult?): Observable<ApiResponse> =
        authService.authorize(request, null, false, meta?.data, false)

    /**
     * Signs in with the silent token and uuid of [silentInfo]; the server grants the app's own
     * scope, so [scope] is not sent.
     */
    fun authBySilentToken(context: Context, silentInfo: AuthInfoItem, scope: String?): Observable<ApiResponse> =
        superappApi.auth.signInByUuid(AuthRequest(SILENT_TOKEN), silentInfo.token, silentInfo.uuid, null)

    /**
     * This is the fixed argument of the AuthRequest that the silent sign-in builds. The token and
     * uuid come from silentInfo, and context and scope are not sent.
     */
    private const val SILENT_TOKEN = "silent_token"
}
