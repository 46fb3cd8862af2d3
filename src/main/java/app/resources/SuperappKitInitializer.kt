/*
 * Starts the SDK once per process. `init` and `initWithBridges` fill in default core or external
 * bridges and pass everything on to `initWithExternalBridges`, which does all the setup. That
 * method checks without a lock and throws if already initialized, then checks again under a lock.
 * Inside the lock it runs a fixed sequence: start the perf timer, Sdk, accounts, stats,
 * environment, feature toggles, SdkInitializer, crash handler, stop the timer.
 * `ExternalBridgesBuilder` supplies a default implementation for each external bridge, and its
 * analytics choice can throw before any of this runs.
 */
package app.resources

import android.app.Application
import analytics.mytracker.MyTrackerAnalytics
import analytics.mytracker.MyTrackerAnalyticsConfig
import analytics.mytracker.NoOpAnalytics
import app.auth2.AccountManager
import app.browser.actions.BanInfoActions
import app.sdk.init.SdkInitializer
import app.util.LogDispatcher
import com.vk.superapp.advertisement.bridges.DefaultSuperappAdBridge
import com.vk.superapp.exception.SuperappkitUncaughtExceptionHandler
import com.vk.superapp.perf.time.SuperAppKitPerformanceRouter
import crash.CrashHandlerFactory
import env.AppEnvironment
import stats.StatsInitializer
import superapp.bridge.DefaultMapsBridge
import superapp.bridge.DefaultNavigationBridge
import superapp.bridge.DefaultPaymentsBridge
import superapp.bridge.DefaultPaymentsUi
import superapp.bridge.DefaultProfileBridge
import superapp.bridge.DefaultServiceProvider
import superapp.bridge.DefaultSuperappComponents
import superapp.bridge.DefaultSuperappPurchasesBridge
import superapp.bridge.DefaultSuperappUiBridge
import superapp.bridge.DefaultVkConnectAuthBridge
import superapp.bridge.DefaultWebViewBridge
import superapp.bridge.ErrorInfo
import superapp.bridge.GooglePayTapAndPay
import superapp.bridge.GooglePayTransactions
import superapp.bridge.LottieBridge
import superapp.bridge.MetaInfo
import superapp.bridge.PurchaseFlowClient
import superapp.bridge.ServiceProvider
import superapp.bridge.ShortcutIntentFactory
import superapp.bridge.SuperappComponents
import superapp.bridge.SuperappEventsBridge
import superapp.bridge.SvgQrBridge
import superapp.bridge.ValidatePhoneData
import superapp.bridge.VkConnectAuthBridge
import superapp.bridge.WebViewSettings
import ui.typeface.DefaultTypefaceProvider
import ui.typeface.TypefaceProvider

object SuperappKitInitializer {
    /**
     * Initializes SuperappKit with the default core bridges.
     *
     * Throws [IllegalStateException] if SuperappKit is already initialized.
     */
    @JvmStatic
    fun init(config: SdkSession) {
        // Default core bridges; `DefaultPaymentsUi` is an object shared by every call.
        initWithBridges(
            config,
            Sdk.BridgesCore(
                BanInfoActions(),
                WebViewSettings(),
                DefaultPaymentsUi
            )
        )
    }

    /**
     * Same as [init], but with the given core bridges.
     *
     * @param config session
     */
    @JvmStatic
    fun initWithBridges(config: SdkSession, bridges: Sdk.BridgesCore) {
        // The builder is constructed before the initialized check in `initWithExternalBridges`. A
        // bad analytics config therefore throws here even on a repeated call.
        initWithExternalBridges(
            config,
            bridges,
            ExternalBridgesBuilder(config).build()
        )
    }

    /**
     * Same as [initWithBridges], but with the given external bridges.
     *
     * @param config session
     */
    @JvmStatic
    fun initWithExternalBridges(
        config: SdkSession,
        bridges: Sdk.BridgesCore,
        externalBridges: Sdk.ExternalBridges
    ) {
        // Unlocked fast path: callers arriving after setup has finished get an exception rather
        // than a warning.
        if (isInitialized()) {
            throw IllegalStateException("SuperappKit was already initialized!")
        }

        // Locks on the initializer object. If two threads both pass the check above, only the
        // first runs setup; the second sees `isInitialized()` true and logs at the warning below.
        synchronized(this) {
            if (!isInitialized()) {
                // SuperappKit initialized by this call:
                runCatching { SuperAppKitPerformanceRouter.initTimeTracker().begin() }
                // The guard relies on `Sdk.initialized`, which `isInitialized()` reads, so every
                // later call depends on what this sets.
                Sdk.init(config.config, bridges, externalBridges)
                AccountManager.init(config.auth)
                // Stats use the executor provider from the config, not the holder's executor.
                StatsInitializer(config.config.app, config.config.executorProvider).start(config.config.statConfig)
                // Casts `config.auth.appContext` to Application, as the steps below also do; a
                // non-Application context throws and aborts setup partway.
                AppEnvironment.init(
                    config.auth.appContext as Application,
                    config.config.appInfo.appId,
                    config.config.appInfo.appVersion,
                    config.config.cacheDir,
                    config.config.debugConfig.enableLogging
                )
                // The server's toggles (the providers offered, ...) reach the feature storage
                mv.FeatureToggles.getInstance().syncToggles()
                // Runs after environment and feature toggle setup, with the same Application and
                // app info.
                SdkInitializer.init(
                    config.auth.appContext as Application,
                    config.config.appInfo
                )
                // The crash handler is installed only when config.enabled is false, and it
                // replaces any existing default handler; failures are ignored.
                if (!config.config.enabled) runCatching {
                    Thread.setDefaultUncaughtExceptionHandler(
                        SuperappkitUncaughtExceptionHandler(CrashHandlerFactory.create(config.auth.appContext as Application))
                    )
                }
                // Closes the timing started with `begin()` at the top of the block. Like
                // `begin()`, failures are swallowed, so timing can never abort setup.
                runCatching {
                    SuperAppKitPerformanceRouter
                        .initTimeTracker()
                        .end(config.auth.appContext as Application)
                }
                // Returning skips the warning, which is only reached when another thread finished
                // setup between the unlocked check and acquiring the lock.
                return
            }
            // Logged rather than thrown, unlike the unlocked check above.
            LogDispatcher.logWarning("SuperappKit was already initialized!")
        }
    }

    /**
     * Checks if SuperappKit was initialized and ready for use
     */
    @JvmStatic
    fun isInitialized(): Boolean = Sdk.initialized

    /**
     * Picks analytics in this order: disabled tracking wins even when an id is set; otherwise an
     * id selects MyTracker. For example, `trackingDisabled=false` with `trackerId=null` throws.
     */
    private fun createTracker(
        config: MyTrackerAnalyticsConfig
    ): SuperappEventsBridge = when {
        config.trackingDisabled -> NoOpAnalytics
        config.trackerId != null -> MyTrackerAnalytics(config)
        else -> {
            throw IllegalStateException(
                "You should either provide MyTracker ID or " +
                        "disable analytics via SdkSession.Builder.enableFeatures()"
            )
        }
    }

    /**
     * Holds one default implementation per external bridge and maps them onto Sdk.ExternalBridges
     * in `build`.
     */
    class ExternalBridgesBuilder(config: SdkSession) {
        private var authBridge: VkConnectAuthBridge = DefaultVkConnectAuthBridge()
        private var shareBridge: SuperappComponents = DefaultSuperappComponents()
        private var payBridge: GooglePayTapAndPay = DefaultPaymentsBridge()
        private var profileBridge: GooglePayTransactions = DefaultProfileBridge()
        /**
         * Evaluated while the builder is being constructed, so creating the builder itself can
         * throw IllegalStateException from `createTracker`.
         */
        private val analyticsTracker: SuperappEventsBridge = SuperappKitInitializer.createTracker(
            config.settings
        )
        private var storeBridge: TypefaceProvider = DefaultTypefaceProvider()
        private var navigationBridge: ErrorInfo = DefaultNavigationBridge()
        private var uiBridge: ValidatePhoneData = DefaultMapsBridge()
        private var imageBridge: PurchaseFlowClient = DefaultSuperappPurchasesBridge()
        private var locationBridge: SvgQrBridge = DefaultSuperappUiBridge()
        /**
         * If constructing `DefaultSuperappAdBridge` throws, `getOrNull` yields null and
         * `DefaultServiceProvider` is used. The cast is not a safe cast, so a non-ServiceProvider
         * result would still throw.
         */
        private var adBridge: ServiceProvider = runCatching {
            DefaultSuperappAdBridge()
        }.getOrNull() as ServiceProvider? ?: DefaultServiceProvider()
        private var settingsBridge: MetaInfo = ShortcutIntentFactory()
        private var clientVersion: String = ""
        private var webviewBridge: LottieBridge = DefaultWebViewBridge()

        /**
         * Field names do not match the parameter names: locationBridge fills svgQrBridge, uiBridge
         * fills locationBridge and imageBridge fills purchasesBridge.
         */
        fun build() = Sdk.ExternalBridges(
            auth = authBridge,
            api = shareBridge
                .apply { setLocale(clientVersion) },
            googlePayTapAndPay = payBridge,
            googlePayTransactions = profileBridge,
            analytics = analyticsTracker,
            internalUi = storeBridge,
            linksBridge = navigationBridge,
            svgQrBridge = locationBridge,
            locationBridge = uiBridge,
            adBridge = adBridge,
            shortcutBridge = settingsBridge,
            lottieBridge = webviewBridge,
            purchasesBridge = imageBridge
        )
    }
}
