package superapp.bridge

import api.AccountApi
import api.AddressApi
import api.ApiClient
import api.ApiMethods
import api.AuthApi
import api.AuthApi2
import api.AuthApiImpl
import api.CacheApi
import api.CacheApiImpl
import api.CitiesRepository
import api.DefaultAddressApi
import api.DefaultApiClient
import api.DefaultAuthApi
import api.DefaultEventsApi
import api.DefaultExtraApi
import api.DefaultGroupsApi
import api.DefaultHttpApi
import api.DefaultMiscApi
import api.DefaultNameApi
import api.DefaultPagedApi
import api.DefaultServiceApi
import api.DefaultStatusApi
import api.ExtraApi
import api.GroupsApi
import api.HttpApi
import api.HttpPixelApi
import api.NameApi
import api.NameApi2
import api.NameApiImpl
import api.PagedApi
import api.PixelApi
import api.SearchApi
import api.SessionApi
import api.StatusApi
import api.StorageApi
import api.StorageApiImpl
import api.UsersApi
import api.UsersApiImpl
import app.core.ApiConfig
import app.webapp.SubscribeStoryParams
import io.reactivex.rxjava3.core.Observable

/**
 * The kit's own server API facades (api.Default* / api.*Impl), each created on first use; the
 * token and language go into the request settings (ApiConfig).
 */
class DefaultSuperappComponents : SuperappComponents {

    override val cache: NameApi2 by lazy { NameApiImpl() }
    override val webViews: SessionApi by lazy { DefaultEventsApi() }

    /** The signed-in user, as the auth bridge knows it. */
    override val userIdValue: Long
        get() = ServiceLocator.auth().getAuth().userId.value

    override val deviceId: String
        get() = ApiConfig.deviceId()

    override val authStore: AuthApi by lazy { DefaultAuthApi() }
    override val currency: ApiMethods by lazy { DefaultMiscApi() }
    override val notifications: CacheApi by lazy { CacheApiImpl() }
    override val navigator: StorageApi by lazy { StorageApiImpl() }
    override val requests: PagedApi by lazy { DefaultPagedApi() }
    override val shortcuts: HttpApi by lazy { DefaultHttpApi() }
    override val menus: AddressApi by lazy { DefaultAddressApi() }
    override val tabs: NameApi by lazy { DefaultNameApi() }
    override val banners: PixelApi by lazy { HttpPixelApi() }

    override val analytics: AccountApi by lazy { DefaultServiceApi() }
    override val sessions: StatusApi by lazy { DefaultStatusApi() }
    override val settings: ApiClient by lazy { DefaultApiClient() }
    override val webConfig: SearchApi by lazy { CitiesRepository() }
    override val links: GroupsApi by lazy { DefaultGroupsApi() }
    override val profile: ExtraApi by lazy { DefaultExtraApi() }
    override val recommendations: UsersApi by lazy { UsersApiImpl() }
    override val paymentsUi: AuthApi2 by lazy { AuthApiImpl() }

    /** The kit has no request that streams story-subscription events, so none are emitted. */
    override fun observeEvents(params: SubscribeStoryParams): Observable<String> = Observable.empty()

    override fun setToken(token: String?) {
        ApiConfig.setCredentials(token, null)
    }

    override fun setLocale(locale: String) {
        ApiConfig.language = locale
    }
}
