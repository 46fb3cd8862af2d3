package app.resources

import app.adid.OtherAdIdProvider
import app.auth3.GoogleAdIdProvider
import app.share.vendor.SuperappVendorConfig

object ModuleRegistry {
  /**
   * A getter, so every read builds a new vendor config and asks both providers again.
   */
  val modules: SuperappVendorConfig
    get() {
      // A provider that fails to load is left out.
      val adProviders = listOfNotNull(
        runCatching { GoogleAdIdProvider }.getOrNull(),
        runCatching { OtherAdIdProvider }.getOrNull(),
      )
      return SuperappVendorConfig(adProviders)
    }
}
