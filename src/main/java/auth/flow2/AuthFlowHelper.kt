/*
 * Runs a sign-in for an auth request through AuthHelper's token exchange without libverify meta
 * info, so no verification token goes along.
 */
package auth.flow2

import android.content.Context
import api.ApiResponse
import app.auth.request.AuthRequest
import io.reactivex.rxjava3.core.Observable
import superapp.bridge.superappApi

/**
 * Starts a sign-in from an auth request (a login and password, or a confirmed session).
 */
object AuthFlowHelper {
    fun request(context: Context, request: AuthRequest): Observable<ApiResponse> =
        AuthHelper.createTokenExchangeTransform(superappApi.auth, request, null)
}
