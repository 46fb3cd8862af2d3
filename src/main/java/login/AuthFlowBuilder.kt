package login

import android.content.Context
import api.ApiResponse
import app.auth.request.AuthRequest
import app.auth2.AuthPhoneResult
import io.reactivex.rxjava3.core.Observable
import jalsavel.AuthInfoItem
import superapp.bridge.ServiceLocator

/**
 * Builds the sign-in calls of the auth flows.
 */
object AuthFlowBuilder {

    /** Signs in with the silent token (and its uuid) of an account found on the device. */
    fun jalsaVel(
        context: Context,
        authRequest: AuthRequest,
        jalsaVelInfo: AuthInfoItem,
        authMetaInfo: AuthPhoneResult
    ): Observable<ApiResponse> =
        ServiceLocator.superappApi.auth.signInByUuid(authRequest, jalsaVelInfo.getToken(), jalsaVelInfo.getUuid(), null)
}
