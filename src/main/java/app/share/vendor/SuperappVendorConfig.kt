/*
 * Vendor settings that hold device id providers, with an empty list by default.
 */
package app.share.vendor

data class SuperappVendorConfig(
    val deviceIdProviders: List<DeviceIdProvider> = emptyList()
)
