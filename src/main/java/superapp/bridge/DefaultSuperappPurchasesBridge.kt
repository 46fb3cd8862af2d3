package superapp.bridge

import android.app.Activity
import app.util.LogDispatcher
import app.webapp.PaymentType
import io.reactivex.rxjava3.core.Single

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
    ): Single<PurchaseFlowClient.PurchaseResult> = run {
        LogDispatcher.logDebug("DefaultSuperappPurchasesBridge.makeInAppPurchase was called.")
        // The error is wrapped in a Single, so callers get a result instead of an exception.
        Single.just(PurchaseFlowClient.PurchaseResult(PurchaseFlowClient.PurchaseStatus.ERROR))
    }

}
