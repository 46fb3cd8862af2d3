/*
 * purchase forwards to makeInAppPurchase, so an implementation only has to supply isAvailable and
 * makeInAppPurchase. ServiceLocator.purchaseFlowClient() builds a new default client on each call
 * while none is registered.
 */
package superapp.bridge

import android.app.Activity
import app.webapp.PaymentType
import io.reactivex.rxjava3.core.Single

/**
 * In-app purchases of mini-apps, made by the host's billing. DefaultSuperappPurchasesBridge is the
 * stand-in: unavailable, and every purchase ends in ERROR.
 */
interface PurchaseFlowClient {

    val isAvailable: Boolean

    fun makeInAppPurchase(merchantProductId: String, paymentType: PaymentType, activity: Activity): Single<PurchaseResult>

    fun purchase(merchantProductId: String, paymentType: PaymentType, activity: Activity): Single<PurchaseResult> =
        makeInAppPurchase(merchantProductId, paymentType, activity)

    /** The users who may buy; none unless the host's billing names them. */
    fun allowedIds(): List<Long> = emptyList()

    /**
     * orderId defaults to null, so a result can be built from a status alone.
     */
    data class PurchaseResult(val status: PurchaseStatus, val orderId: String? = null)

    enum class PurchaseStatus { SUCCESS, CANCEL, UNAVAILABLE, CONNECTION_LOST, ERROR }
}
