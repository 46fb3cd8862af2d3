/*
 * Makes a single API call: signInByExchangeToken for the user id and token, converted to an
 * Observable. Only userId and exchangeToken reach the request.
 */
package authapi

import android.content.Context
import api.ApiResponse
import app.auth2.AuthPhoneResult
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import superapp.bridge.ServiceLocator

/**
 * Sign-in with an exchange token that another app of the platform issued.
 */
object ExchangeAuth {

    @Suppress("UNUSED_PARAMETER")
    fun exchange(context: Context, exchangeToken: String, userId: UserId, metaInfo: AuthPhoneResult): Observable<ApiResponse> =
        ServiceLocator.api().auth().signInByExchangeToken(userId, exchangeToken).toObservable()
}
