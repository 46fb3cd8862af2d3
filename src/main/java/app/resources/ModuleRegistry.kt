package app.resources

import app.adid.OtherAdIdProvider
import app.auth3.GoogleAdIdProvider
import app.share.vendor.SuperappVendorConfig
import gy.p_2

object ModuleRegistry {
  /**
   * A getter, so every read builds a new vendor config and asks both providers again.
   */
  val modules: SuperappVendorConfig
    get() {
      // A provider that fails to load is passed on as null.
      val adProviders = p_2.n(
        runCatching { GoogleAdIdProvider.instance }.getOrNull(),
        runCatching { OtherAdIdProvider.instance }.getOrNull(),
      )
      return SuperappVendorConfig(adProviders)
    }
}
