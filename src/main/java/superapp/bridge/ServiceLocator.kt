/*
 * A process-wide mutable registry: each set call writes a plain field and the getters read it at
 * call time, so a later registration takes effect for every later read. Required bridges are
 * nullable and go through registered, which throws when one was never set. Optional ones either
 * start as a kit default or yield a new default object on each read. Most getters are aliases for
 * one slot, so every name of a bridge returns the same object. setApi has to run before any server
 * API getter or ensureInitialized.
 */
package superapp.bridge

import android.os.Looper
import api.ApiClient
import api.ApiMethods
import api.AuthApi2
import api.GroupsApi
import android.view.View
import app.image.ImageViewFactory
import app.webapp.StoryBoxData
import io.reactivex.rxjava3.disposables.Disposable
import media.bitmap.BitmapLoader
import org.json.JSONObject
import ui.typeface.TypefaceProvider

/**
 * The one registry of the kit. Sdk.registerBridges puts the host's bridges in (each set… call
 * replaces what was there); everything else reaches them here. What nobody registers is a
 * kit default. get(), instance and getInstance() give the registry itself; superappApi and its
 * other names give the server API facades (SuperappApi).
 */
object ServiceLocator {

    /**
     * Nullable slots have no default: reading one before its set call throws through registered,
     * unless its getter supplies a fallback.
     */
    private var uiRouter: SuperappHostBridge? = null
    /**
     * An object with no overrides compiles only if every UiFactory member has a default body, so
     * calls run those defaults until setUiFactory is called.
     */
    private var uiFactory: UiFactory = object : UiFactory {}
    private var uiImage: SuperappPaymentsUi? = null
    private var analytics: SuperappEventsBridge? = null
    /**
     * Written only by setApi, together with api.
     */
    private var components: SuperappComponents? = null
    /**
     * Derived from components; there is no separate setter.
     */
    private var api: SuperappApi? = null
    private var auth: VkConnectAuthBridge? = null
    private var googlePayTransactions: GooglePayTransactions? = null
    private var googlePayTapAndPay: GooglePayTapAndPay? = null
    private var internalUi: TypefaceProvider? = null
    private var links: ErrorInfo? = null
    private var svgQrBridge: SvgQrBridge? = null
    private var locationBridge: ValidatePhoneData? = null
    /**
     * While null, adBridge() returns a new DefaultServiceProvider on every call; shortcutBridge
     * and purchasesBridge fall back the same way through their getters.
     */
    private var adBridge: ServiceProvider? = null
    private var shortcutBridge: MetaInfo? = null
    private var lottieBridge: LottieBridge? = null
    private var purchasesBridge: PurchaseFlowClient? = null

    /**
     * These start as kit defaults, so their getters never throw; a set call replaces the default
     * for all later reads.
     */
    private var appBridge: AppBridge = AppBridge.Default
    private var errorBridge: SuperappUiBridge = DefaultSuperappUiBridge()
    private var themeProvider: ThemeProvider = ThemeProvider.Default()
    private var config: SuperappConfig = SuperappConfig.Default
    private var supportBridge: SupportBridge = SupportBridge.Default
    private var subscriptions: SubscriptionsBridge = SubscriptionsBridge.Default

    // Registration (Sdk.registerBridges and the host)

    @JvmStatic fun setUiRouter(bridge: SuperappHostBridge) { uiRouter = bridge }
    @JvmStatic fun setUiFactory(factory: UiFactory) { uiFactory = factory }
    @JvmStatic fun setUiImage(bridge: SuperappPaymentsUi) { uiImage = bridge }
    @JvmStatic fun setAnalytics(bridge: SuperappEventsBridge) { analytics = bridge }

    @JvmStatic
    fun setApi(components: SuperappComponents) {
        // Both fields change in one call, so getComponents() and superappApi refer to the same
        // components afterwards.
        this.components = components
        api = SuperappApi(components)
    }

    @JvmStatic fun setAuth(bridge: VkConnectAuthBridge) { auth = bridge }
    @JvmStatic fun setGooglePayTransactions(bridge: GooglePayTransactions) { googlePayTransactions = bridge }
    @JvmStatic fun setGooglePayTapAndPay(bridge: GooglePayTapAndPay) { googlePayTapAndPay = bridge }
    @JvmStatic fun setInternalUi(provider: TypefaceProvider) { internalUi = provider }
    @JvmStatic fun setLinksBridge(bridge: ErrorInfo) { links = bridge }
    @JvmStatic fun setSvgQrBridge(bridge: SvgQrBridge) { svgQrBridge = bridge }
    @JvmStatic fun setLocationBridge(bridge: ValidatePhoneData) { locationBridge = bridge }
    @JvmStatic fun setAdBridge(provider: ServiceProvider) { adBridge = provider }
    @JvmStatic fun setShortcutBridge(bridge: MetaInfo) { shortcutBridge = bridge }
    @JvmStatic fun setLottieBridge(bridge: LottieBridge) { lottieBridge = bridge }
    @JvmStatic fun setPurchasesBridge(bridge: PurchaseFlowClient) { purchasesBridge = bridge }
    @JvmStatic fun setAppBridge(bridge: AppBridge) { appBridge = bridge }
    @JvmStatic fun setErrorBridge(bridge: SuperappUiBridge) { errorBridge = bridge }
    @JvmStatic fun setThemeProvider(provider: ThemeProvider) { themeProvider = provider }
    @JvmStatic fun setConfig(config: SuperappConfig) { this.config = config }
    @JvmStatic fun setSupportBridge(bridge: SupportBridge) { supportBridge = bridge }
    @JvmStatic fun setSubscriptions(bridge: SubscriptionsBridge) { subscriptions = bridge }

    /**
     * For example, calling auth() before setAuth throws IllegalStateException with the message:
     * SuperappKit is not initialized: no auth bridge registered.
     */
    private fun <T> registered(value: T?, name: String): T =
        value ?: throw IllegalStateException("SuperappKit is not initialized: no $name registered")

    // The registry itself

    @JvmStatic fun get(): ServiceLocator = this
    /**
     * These two functions, get() and the instance property all return this same object.
     */
    @JvmStatic fun instance(): ServiceLocator = this
    @JvmStatic fun getInstance(): ServiceLocator = this
    @JvmStatic @get:JvmName("instanceValue") val instance: ServiceLocator get() = this

    /** The registry, for calls that only need the kit's core to be there. */
    @JvmStatic fun core(): ServiceLocator = this

    /** Throws unless Sdk registered its bridges. */
    @JvmStatic
    fun ensureInitialized() {
        // Checks only the API slot; other bridges can still be missing and throw later, when they
        // are read.
        registered(components, "API")
    }

    /** True once the host bridge is registered. */
    @JvmStatic fun checkHost(): Boolean = uiRouter != null

    /** Throws when not called on the main thread. */
    @JvmStatic
    fun checkMainThread() {
        // On a thread without a looper, myLooper() is null, so that case fails too.
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }

    // Host bridge (uiRouter)

    @JvmStatic fun superappHost(): SuperappHostBridge = registered(uiRouter, "host bridge")
    /**
     * Each host alias calls superappHost(), so all of them throw the same error while no host
     * bridge is set.
     */
    @JvmStatic fun getSuperappHost(): SuperappHostBridge = superappHost()
    @JvmStatic fun hostBridge(): SuperappHostBridge = superappHost()
    @JvmStatic fun getHostBridge(): SuperappHostBridge = superappHost()
    @JvmStatic fun getSuperapp(): SuperappHostBridge = superappHost()
    @JvmStatic fun dialogs(): SuperappHostBridge = superappHost()
    @JvmStatic fun clips(): SuperappHostBridge = superappHost()

    /** The host's story box for [data]; null when it shows none. */
    @JvmStatic
    fun resolveStoryBox(json: JSONObject, data: StoryBoxData): Disposable? = superappHost().parseAppResponse(json, data)

    // UI factory

    @JvmStatic fun uiFactory(): UiFactory = uiFactory
    @JvmStatic fun getUiBridge(): UiFactory = uiFactory
    @JvmStatic fun uiSettings(): UiFactory = uiFactory
    @JvmStatic fun getUiSettings(): UiFactory = uiFactory
    /**
     * Calls whichever factory is current at call time, so a later setUiFactory changes where it
     * goes.
     */
    @JvmStatic fun hideProgress() = uiFactory.hideProgress()

    // Images (uiImage)

    @JvmStatic fun images(): SuperappPaymentsUi = registered(uiImage, "image bridge")
    /**
     * Every image alias goes through images() and so throws while no image bridge is set.
     */
    @JvmStatic fun imageLoaderBridge(): SuperappPaymentsUi = images()
    @JvmStatic fun imageBridge(): SuperappPaymentsUi = images()
    @JvmStatic fun imageViewFactory(): ImageViewFactory<View> = images().getCardView()
    @JvmStatic val imageViewFactory: ImageViewFactory<View> get() = imageViewFactory()
    /**
     * The bitmap loader also comes from the image bridge, through getLocalizer.
     */
    @JvmStatic fun imageLoader(): BitmapLoader = images().getLocalizer()

    // Analytics

    @JvmStatic fun analytics(): SuperappEventsBridge = registered(analytics, "analytics bridge")

    // Server API

    @JvmStatic fun getComponents(): SuperappComponents = registered(components, "API")
    /**
     * JvmName superappApiValue keeps the Java getter from clashing with getSuperappApi() below;
     * every API alias funnels through this property and throws while setApi has not run.
     */
    @JvmStatic @get:JvmName("superappApiValue") val superappApi: SuperappApi get() = registered(api, "API")
    @JvmStatic fun superappApi(): SuperappApi = superappApi
    @JvmStatic fun getSuperappApi(): SuperappApi = superappApi
    @JvmStatic fun api(): SuperappApi = superappApi
    @JvmStatic fun getApi(): SuperappApi = superappApi
    @JvmStatic fun getApiHolder(): SuperappApi = superappApi
    @JvmStatic fun apiProvider(): SuperappApi = superappApi
    @JvmStatic fun requests(): SuperappApi = superappApi
    /**
     * groups() and getAppsApi() both give the links facade of the registered components.
     */
    @JvmStatic fun groups(): GroupsApi = superappApi.groups
    @JvmStatic fun getAppsApi(): GroupsApi = superappApi.groups
    /**
     * Both this and scopeRepository give SuperappApi.app, the components' currency facade.
     */
    @JvmStatic fun friendsHubService(): ApiMethods = superappApi.app
    @JvmStatic val scopeRepository: ApiMethods get() = superappApi.app
    /**
     * SuperappApi.auth, which is the components' paymentsUi facade.
     */
    @JvmStatic val tokenRepository: AuthApi2 get() = superappApi.auth
    /**
     * SuperappApi.account, which is the components' settings facade.
     */
    @JvmStatic val authRepository: ApiClient get() = superappApi.account

    // Auth bridge

    @JvmStatic fun auth(): VkConnectAuthBridge = registered(auth, "auth bridge")
    /**
     * All auth aliases call auth(), so each throws the same error while no auth bridge is set.
     */
    @JvmStatic fun getAuthBridge(): VkConnectAuthBridge = auth()
    @JvmStatic fun vkConnectAuthBridge(): VkConnectAuthBridge = auth()
    @JvmStatic fun getSessionManager(): VkConnectAuthBridge = auth()
    @JvmStatic fun getUserInfo(): VkConnectAuthBridge = auth()
    @JvmStatic val authState: VkConnectAuthBridge get() = auth()
    @JvmStatic fun authServiceInfo(): VkConnectAuthBridge = auth()

    // Payments

    @JvmStatic fun googlePayTransactions(): GooglePayTransactions = registered(googlePayTransactions, "payment transactions bridge")
    /**
     * Both payment bridges throw until registered, unlike purchaseFlowClient() and
     * subscriptions(), which fall back to defaults.
     */
    @JvmStatic fun googlePayTapAndPay(): GooglePayTapAndPay = registered(googlePayTapAndPay, "payments bridge")
    @JvmStatic fun payments(): GooglePayTapAndPay = googlePayTapAndPay()
    /**
     * Needs the payments bridge, so it throws like payments() while none is set.
     */
    @JvmStatic fun paymentsAppPackage(): String = payments().paymentsAppPackage()
    @JvmStatic fun purchaseFlowClient(): PurchaseFlowClient = purchasesBridge ?: DefaultSuperappPurchasesBridge()
    /**
     * Starts as SubscriptionsBridge.Default, whose refresh does nothing.
     */
    @JvmStatic fun subscriptions(): SubscriptionsBridge = subscriptions

    // Links

    @JvmStatic val linksBridge: ErrorInfo get() = registered(links, "links bridge")
    /**
     * The link aliases go through linksBridge and throw while no links bridge is set.
     */
    @JvmStatic fun linkOpener(): ErrorInfo = linksBridge
    @JvmStatic fun getLinkOpener(): ErrorInfo = linksBridge
    @JvmStatic fun getNavigator(): ErrorInfo = linksBridge
    /**
     * Starts as SupportBridge.Default, so it never throws.
     */
    @JvmStatic fun supportBridge(): SupportBridge = supportBridge

    // The other registered bridges

    @JvmStatic fun internalUi(): TypefaceProvider = registered(internalUi, "typeface provider")
    /**
     * internalUi, svgQrBridge, locationBridge and lottieBridge all throw while unset.
     */
    @JvmStatic fun svgQrBridge(): SvgQrBridge = registered(svgQrBridge, "QR bridge")
    @JvmStatic fun locationBridge(): ValidatePhoneData = registered(locationBridge, "location bridge")
    @JvmStatic fun adBridge(): ServiceProvider = adBridge ?: DefaultServiceProvider()
    @JvmStatic fun shortcutBridge(): MetaInfo = shortcutBridge ?: ShortcutIntentFactory()
    @JvmStatic val appIntentProvider: MetaInfo get() = shortcutBridge()
    @JvmStatic fun lottieBridge(): LottieBridge = registered(lottieBridge, "animation bridge")
    /**
     * getAppBridge and getErrorBridge never throw, because both slots start as kit defaults.
     */
    @JvmStatic fun getAppBridge(): AppBridge = appBridge
    @JvmStatic fun getErrorBridge(): SuperappUiBridge = errorBridge

    // Themes and features

    @JvmStatic fun themeProvider(): ThemeProvider = themeProvider
    @JvmStatic fun getThemeProvider(): ThemeProvider = themeProvider
    @JvmStatic fun themeConfig(): ThemeProvider = themeProvider
    /**
     * Theme calls ask whichever provider is current at call time, so setThemeProvider takes effect
     * on the next call.
     */
    @JvmStatic fun resolveTheme(themeRes: Int): Int = themeProvider.resolveTheme(themeRes)
    @JvmStatic fun currentTheme(): AppTheme = themeProvider.currentTheme()
    @JvmStatic fun getCurrentTheme(): AppTheme = currentTheme()
    @JvmStatic fun getAppTheme(): AppTheme = currentTheme()
    /**
     * Two steps on the same provider: first its current theme, then that theme's resource id.
     */
    @JvmStatic fun defaultThemeRes(): Int = themeProvider.getThemeRes(currentTheme())
    /**
     * SuperappConfig.Default until setConfig replaces it.
     */
    @JvmStatic fun config(): SuperappConfig = config
}

/** The server API facades (ServiceLocator.superappApi). */
val superappApi: SuperappApi
    get() = ServiceLocator.superappApi

/** The auth bridge (ServiceLocator.auth()). */
val superappAuth: VkConnectAuthBridge
    get() = ServiceLocator.auth()
