/*
 * Fixed answers: config builds a new Config object on each call.
 */
package superapp.bridge

import app.core.DeviceInfo

/**
 * The payment page and pay app the kit uses unless the host registers its own: the pay page on the kit's
 * static host, and no pay app of the host's.
 */
class DefaultPaymentsBridge : GooglePayTapAndPay {

    override fun config(): GooglePayTapAndPay.Config = object : GooglePayTapAndPay.Config {
        // The URL is rebuilt on each call from DeviceInfo.staticHost(), so it follows that host's
        // current value.
        override fun defaultUrl(): String = "https://${DeviceInfo.staticHost()}/vkpay?"
    }

    override fun paymentsAppPackage(): String = "com.example.pay"
}
