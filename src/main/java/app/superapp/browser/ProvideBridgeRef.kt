/*
 * Adapts the receiver's provideBridge into a Function0; each invoke calls it again.
 */
package app.superapp.browser

import webbridge.ViewBridge as BrowserBridge

class ProvideBridgeRef(private val receiver: CatalogBanner) : Function0<BrowserBridge> {

    override fun invoke(): BrowserBridge = receiver.provideBridge()
}
