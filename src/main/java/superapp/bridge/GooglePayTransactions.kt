/*
 * Availability comes as a Single; the kit's DefaultProfileBridge always emits false and ignores
 * loading changes.
 */
package superapp.bridge

import android.content.Context
import io.reactivex.rxjava3.core.Single

/**
 * The host's native payment (Google Pay) bridge (ServiceLocator.googlePayTransactions): whether it can pay on
 * this device, and its loading state while a page asks.
 */
interface GooglePayTransactions {

    fun checkAvailability(): Single<Boolean>

    fun setNativePaymentLoading(context: Context, isLoading: Boolean)
}
