package superapp.bridge

import android.app.Activity
import app.util.LogDispatcher
import app.webapp.PaymentType
import fx.s_2

/**
 * Stub purchase bridge: it reports itself unavailable and answers every purchase with an ERROR
 * result rather than failing.
 */
class DefaultSuperappPurchasesBridge : PurchaseFlowClient {

    override val isAvailable: Boolean
        get() = false

    override fun makeInAppPurchase(
        merchantProductId: String,
        paymentType: PaymentType,
        activity: Activity
    ): s_2<PurchaseFlowClient.PurchaseResult> = run {
        LogDispatcher.logDebug("DefaultSuperappPurchasesBridge.makeInAppPurchase was called.")
        // The error is wrapped in an s_2 value, so callers get a result instead of an exception.
        s_2.t(PurchaseFlowClient.PurchaseResult(PurchaseFlowClient.PurchaseStatus.ERROR))
    }

}
