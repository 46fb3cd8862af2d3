/*
 * Fills every SuperappComponents slot with a kit facade; SuperappApi reads these slots under its
 * own names, noted on each field below. userIdValue and deviceId are read again on every access.
 */
package superapp.bridge

import api.AccountApi
import api.AddressApi
import api.ApiClient
import api.ApiMethods
import api.AuthApi
import api.AuthApi2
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
import api.AuthApiImpl
import app.core.ApiConfig
import app.info.AppInfo
import app.webapp.SubscribeStoryParams
import io.reactivex.rxjava3.core.Observable

/**
 * The kit's own server API facades (SuperappKitInitializer registers them unless the host gives its own):
 * each one sends its methods through the kit's request runner to the API host.
 */
class DefaultSuperappComponents : SuperappComponents {

    /**
     * Each facade is created once with this object and kept, so SuperappApi gets the same instance
     * on every read.
     */
    override val cache: NameApi2 = NameApiImpl()
    /**
     * Served as SuperappApi.statsApi().
     */
    override val webViews: SessionApi = DefaultEventsApi()
    override val authStore: AuthApi = DefaultAuthApi()
    /**
     * Served as SuperappApi.app, api and apiMethods(), and as ServiceLocator.friendsHubService().
     */
    override val currency: ApiMethods = DefaultMiscApi()
    override val notifications: CacheApi = CacheApiImpl()
    /**
     * Served as SuperappApi.storage.
     */
    override val navigator: StorageApi = StorageApiImpl()
    override val shortcuts: HttpApi = DefaultHttpApi()
    /**
     * Served as SuperappApi.identity().
     */
    override val menus: AddressApi = DefaultAddressApi()
    override val tabs: NameApi = DefaultNameApi()
    override val banners: PixelApi = HttpPixelApi()
    /**
     * Served as SuperappApi.settings().
     */
    override val analytics: AccountApi = DefaultServiceApi()
    /**
     * Served as SuperappApi.flags.
     */
    override val sessions: StatusApi = DefaultStatusApi()
    /**
     * Served as SuperappApi.account and apiClient, and as ServiceLocator.authRepository.
     */
    override val settings: ApiClient = DefaultApiClient()
    override val webConfig: SearchApi = CitiesRepository()
    /**
     * Served as SuperappApi.groups and ServiceLocator.groups().
     */
    override val links: GroupsApi = DefaultGroupsApi()
    override val profile: ExtraApi = DefaultExtraApi()
    /**
     * Served as SuperappApi.users().
     */
    override val recommendations: UsersApi = UsersApiImpl()
    /**
     * Served as SuperappApi.auth and ServiceLocator.tokenRepository, so auth.* sign-in goes
     * through this facade.
     */
    override val paymentsUi: AuthApi2 = AuthApiImpl()

    /** The signed-in user's friends, page by page. */
    override val requests: PagedApi = api.DefaultPagedApi()

    /** The signed-in user's id (the registered auth bridge). */
    override val userIdValue: Long
        get() = ServiceLocator.auth().getAuth().userId.value

    /**
     * Read from AppInfo on every access; nothing is stored here.
     */
    override val deviceId: String
        get() = AppInfo.deviceId

    /** The kit has no source of story events: nothing is emitted. */
    override fun observeEvents(params: SubscribeStoryParams): Observable<String> = Observable.never()

    /** The exchange token of a running exchange sign-in (a mini-app's); null clears it. */
    @Volatile
    private var exchangeToken: String? = null

    override fun setToken(token: String?) {
        exchangeToken = token
    }

    /** The language the requests ask for; an empty one leaves the device's language. */
    override fun setLocale(locale: String) {
        // ifEmpty only catches a zero-length string, so a blank one such as a single space is
        // passed on as the language.
        ApiConfig.language = locale.ifEmpty { null }
    }
}
