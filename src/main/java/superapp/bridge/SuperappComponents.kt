/*
 * Declares the API clients and session values the kit reads from the host: one property per API
 * type, the current user id and device id, plus methods to stream events for story subscription
 * parameters, replace the token and change the locale.
 */
package superapp.bridge

import api.AccountApi
import api.AddressApi
import api.ApiClient
import api.ApiMethods
import api.AuthApi
import api.AuthApi2
import api.CacheApi
import api.ExtraApi
import api.GroupsApi
import api.HttpApi
import api.NameApi
import api.NameApi2
import api.PagedApi
import api.PixelApi
import api.SearchApi
import api.SessionApi
import api.StatusApi
import api.StorageApi
import api.UsersApi
import app.webapp.SubscribeStoryParams
import io.reactivex.rxjava3.core.Observable

interface SuperappComponents {

    val cache: NameApi2
    val webViews: SessionApi
    val userIdValue: Long
    val deviceId: String

    val authStore: AuthApi
    val currency: ApiMethods
    val notifications: CacheApi
    val navigator: StorageApi
    val requests: PagedApi
    val shortcuts: HttpApi
    val menus: AddressApi
    val tabs: NameApi
    val banners: PixelApi

    val analytics: AccountApi
    val sessions: StatusApi
    val settings: ApiClient
    val webConfig: SearchApi
    val links: GroupsApi
    val profile: ExtraApi
    val recommendations: UsersApi
    val paymentsUi: AuthApi2

    fun observeEvents(params: SubscribeStoryParams): Observable<String>
    /**
     * Takes a nullable token, so it can clear the current token as well as replace it.
     */
    fun setToken(token: String?)
    fun setLocale(locale: String)
}
