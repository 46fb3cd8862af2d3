package app.ads

/**
 * What loading an article banner of the host gives (SuperappHostBridge.createBannerView).
 */
class AdResult
