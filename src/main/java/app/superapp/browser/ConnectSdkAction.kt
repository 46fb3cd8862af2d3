/*
 * When invoked, refreshes subscriptions for the owner's hostContext, then marks a subscription as
 * pending on the owner and stores the given subscription and method as its pending values.
 */
package app.superapp.browser

import app.access2.WebAppMethod
import app.model.SubscriptionInfo
import superapp.bridge.ServiceLocator

class ConnectSdkAction(
    private val owner: MiniAppBrowserView,
    private val subscription: SubscriptionInfo,
    private val boxType: WebAppMethod
) : Function0<Unit> {

    override fun invoke() {
        ServiceLocator.subscriptions().refresh(owner.hostContext)
        owner.setHasPendingSubscription(true)
        owner.setPendingSubscription(subscription)
        owner.setPendingMethod(boxType)
    }
}
