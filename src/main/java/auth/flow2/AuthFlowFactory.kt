package auth.flow2

import android.content.Context
import api.ApiResponse
import app.auth2.AuthPhoneResult
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import superapp.bridge.superappApi

/**
 * Builds the sign-in of a flow for the presenter to run.
 */
object AuthFlowFactory {

    /**
     * Signs saved account [userId] in with its exchange token; the presenter runs it with
     * [authMetaInfo].
     */
    fun createExchangeLoginFlow(
        context: Context,
        exchangeToken: String,
        userId: UserId,
        authMetaInfo: AuthPhoneResult
    ): Observable<ApiResponse> = superappApi.auth.signInByExchangeToken(userId, exchangeToken).toObservable()
}
