/*
 * Initializes the SDK from one config in a fixed order. First it stores the config and initializes
 * the app info and the holder. Next, the bridges are copied into ServiceLocator before the later
 * steps read from it. Then analytics, the app bridge, the error bridge and every device-id
 * provider are initialized. The initialized flag is set only after all of these steps return.
 */
package app.resources

import app.config.SuperAppConfig
import app.info.AppInfo
import app.util.LogDispatcher
import superapp.bridge.VkConnectAuthBridge as ConnectAuthBridge
import superapp.bridge.ErrorInfo
import superapp.bridge.GooglePayTapAndPay
import superapp.bridge.GooglePayTransactions
import superapp.bridge.LottieBridge
import superapp.bridge.MetaInfo
import superapp.bridge.PurchaseFlowClient
import superapp.bridge.ServiceLocator
import superapp.bridge.ServiceProvider
import superapp.bridge.SuperappComponents
import superapp.bridge.SuperappEventsBridge
import superapp.bridge.SuperappHostBridge
import superapp.bridge.SuperappPaymentsUi
import superapp.bridge.SvgQrBridge
import superapp.bridge.UiFactory
import superapp.bridge.ValidatePhoneData
import ui.typeface.TypefaceProvider

object Sdk {

  /**
   * Reading this before init assigns it throws UninitializedPropertyAccessException.
   */
  lateinit var config: SuperAppConfig

  /**
   * Volatile makes a write from one thread visible to readers on other threads. It is only set at
   * the end of init, so it stays false if any earlier step throws.
   */
  @JvmStatic @Volatile var initialized = false; private set

  @JvmStatic
  fun init(
    config: SuperAppConfig,
    bridges: BridgesCore,
    external: ExternalBridges,
  ) {
    Sdk.config = config
    AppInfo.init(config)
    SuperappHolder.init(config.app, config)
    // This runs before the steps below, so the bridges are already registered in ServiceLocator
    // when those steps look services up.
    registerBridges(bridges, external)
    external.analytics.initApplication(config.app)
    ServiceLocator.getAppBridge().init(config.app)
    ServiceLocator.getErrorBridge().init(config.app, LogDispatcher::logException)
    // One executor is created per init call and shared by all providers, so their work is queued
    // on a single thread. It is created even if the provider list is empty.
    val executor = config.executorProvider.newSingleThreadExecutor("SAK_device_id")
    for (provider in config.vendorConfig.deviceIdProviders) {
      provider.initialize(config.app, executor)
    }
    initialized = true
  }

  /**
   * Each field of the two bundles is passed to its own ServiceLocator setter, one call per field.
   */
  fun registerBridges(core: BridgesCore, ext: ExternalBridges) {
    ServiceLocator.setUiRouter(core.uiRouter)
    ServiceLocator.setUiFactory(core.uiFactory)
    ServiceLocator.setUiImage(core.uiImage)

    ServiceLocator.setAnalytics(ext.analytics)
    ServiceLocator.setApi(ext.api)
    ServiceLocator.setAuth(ext.auth)
    ServiceLocator.setGooglePayTransactions(ext.googlePayTransactions)
    ServiceLocator.setGooglePayTapAndPay(ext.googlePayTapAndPay)
    ServiceLocator.setInternalUi(ext.internalUi)
    ServiceLocator.setLinksBridge(ext.linksBridge)
    ServiceLocator.setSvgQrBridge(ext.svgQrBridge)
    ServiceLocator.setLocationBridge(ext.locationBridge)
    ServiceLocator.setAdBridge(ext.adBridge)
    ServiceLocator.setShortcutBridge(ext.shortcutBridge)
    ServiceLocator.setLottieBridge(ext.lottieBridge)
    ServiceLocator.setPurchasesBridge(ext.purchasesBridge)
  }

  /**
   * Groups the three UI bridges that registerBridges passes to ServiceLocator.
   */
  data class BridgesCore(
    val uiRouter: SuperappHostBridge,
    val uiFactory: UiFactory,
    val uiImage: SuperappPaymentsUi,
  )

  /**
   * Groups the service bridges that registerBridges passes to ServiceLocator, one setter each.
   */
  data class ExternalBridges(
    val auth: ConnectAuthBridge,
    val api: SuperappComponents,
    val googlePayTapAndPay: GooglePayTapAndPay,
    val googlePayTransactions: GooglePayTransactions,
    val analytics: SuperappEventsBridge,
    val internalUi: TypefaceProvider,
    val linksBridge: ErrorInfo,
    val svgQrBridge: SvgQrBridge,
    val locationBridge: ValidatePhoneData,
    val adBridge: ServiceProvider,
    val shortcutBridge: MetaInfo,
    val lottieBridge: LottieBridge,
    val purchasesBridge: PurchaseFlowClient,
  )
}
