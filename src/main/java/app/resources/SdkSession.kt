/*
 * Assembles an SdkSession from three parts: a config builder, an auth builder and a MyTracker
 * settings value. The setter methods record values into these parts and return the Builder so
 * calls can be chained. build() then applies the native-auth resource switch and the vendor
 * config. It picks an API provider depending on whether a user context is present, and builds the
 * config and the auth handler into the session.
 */
package app.resources

import analytics.mytracker.MyTrackerAnalyticsConfig
import android.app.Application
import network.ApiProvider
import app.auth.AuthType
import app.auth2.ClientUiInfo
import app.auth2.PayCheckoutHandler
import app.auth2.SilentTokenExchanger
import app.config.SuperAppConfig
import app.core.AppContext
import app.core.SessionListener
import app.resources.ResourceIds1 as ResourceIds
import auth.flow2.SessionInvalidationHandler

class SdkSession private constructor(
  val config: SuperAppConfig,
  val auth: PayCheckoutHandler,
  val settings: MyTrackerAnalyticsConfig,
) {

  class Builder(private val app: Application) {

    private val configBuilder = SuperAppConfig.SuperAppConfigBuilder(app)
    private val authBuilder = PayCheckoutHandler.Builder(app)
    private var settings = MyTrackerAnalyticsConfig()
    private var user: AppContext? = null
    private var profile: SessionListener? = null

    fun build(): SdkSession {
      // A boolean resource switches the session to native auth.
      if (app.resources.getBoolean(ResourceIds.resId)) {
        // This runs in build(), after any setters. If setAnalyticsConfig(c) was called earlier,
        // the result is c with trackingDisabled set to true.
        enableFeatures()
        authBuilder.setAuthType(AuthType.NATIVE)
        configBuilder.setEnabled(true)
      }
      // The modules getter builds a new vendor config each time it is read.
      configBuilder.setVendorConfig(ModuleRegistry.modules)

      val handler: PayCheckoutHandler

      val currentUser = user
      if (currentUser != null) {
        // The external flag must be set on authBuilder before build() so the handler is built
        // with it.
        authBuilder.setExternal(true)
        // The lambda captures the local val rather than the var user, so it always returns this
        // same AppContext.
        configBuilder.setApiProvider(ApiProvider.Factory { currentUser })
        handler = authBuilder.build()
      } else {
        // The handler is built first because the provider's init lambda below reads it when it runs.
        handler = authBuilder.build()
        configBuilder.setApiProvider(
          ApiProvider.Dynamic(
            app = { AppContext() },
            init = { app -> app.setSessionListener(profile ?: SessionInvalidationHandler(handler.appContext)) }
          )
        )
      }

      return SdkSession(configBuilder.build(), handler, settings)
    }

    fun enableFeatures(): Builder {
      // copy keeps every other field of the current settings and changes only trackingDisabled.
      settings = settings.copy(trackingDisabled = true)
      return this
    }

    /** The MyTracker settings (its tracker id), used unless analytics is disabled. */
    fun setAnalyticsConfig(config: MyTrackerAnalyticsConfig): Builder {
      // This replaces the whole settings value, so a trackingDisabled set by an earlier
      // enableFeatures call is lost unless the resource switch in build() sets it again.
      settings = config
      return this
    }

    fun setVersion(version: SuperAppConfig.AppInfo): Builder {
      configBuilder.setAppInfo(version)
      return this
    }

    fun setAuthModelData(authModelData: PayCheckoutHandler.AuthModelData): Builder {
      authBuilder.setAuthModelData(authModelData)
      return this
    }

    /**
     * usePrivateColors defaults to false and is passed through to the auth builder unchanged.
     */
    fun setClientUiInfo(clientUiInfo: ClientUiInfo, usePrivateColors: Boolean = false): Builder {
      authBuilder.setClientUiInfo(clientUiInfo, usePrivateColors)
      return this
    }

    fun setServiceTerms(
      serviceUserAgreement: String,
      servicePrivacyPolicy: String,
      disclaimerConsumerCredit: String?,
    ): Builder {
      authBuilder.setServiceTerms(serviceUserAgreement, servicePrivacyPolicy, disclaimerConsumerCredit)
      return this
    }

    fun setTelemetry(v: Boolean): Builder {
      authBuilder.setTelemetry(v)
      return this
    }

    fun setSilentTokenExchanger(silentTokenExchanger: SilentTokenExchanger): Builder {
      authBuilder.setSilentTokenExchanger(silentTokenExchanger)
      return this
    }
  }
}
