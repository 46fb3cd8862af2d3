/*
 * checkAvailability emits false at once on subscription and setNativePaymentLoading ignores its
 * arguments, so callers always see no native payment.
 */
package superapp.bridge

import android.content.Context
import io.reactivex.rxjava3.core.Single

/**
 * The native payment bridge the kit holds unless the host registers its own: no native payment here, so it
 * is never available.
 */
class DefaultProfileBridge : GooglePayTransactions {

    override fun checkAvailability(): Single<Boolean> = Single.just(false)

    override fun setNativePaymentLoading(context: Context, isLoading: Boolean) = Unit
}
