/*
 * ServiceLocator.payments() hands this out and throws while none is registered;
 * DefaultPaymentsBridge is the kit's own implementation.
 */
package superapp.bridge

/**
 * The host's payment page and pay app: the page that the pay browser opens by default, and the
 * package of the pay app.
 */
interface GooglePayTapAndPay {

    fun config(): Config

    fun paymentsAppPackage(): String

    interface Config {
        fun defaultUrl(): String
    }
}
