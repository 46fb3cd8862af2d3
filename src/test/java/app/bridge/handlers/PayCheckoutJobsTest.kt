package app.bridge.handlers

import app.access2.WebAppMethod
import com.vk.superapp.vkpay.checkout.VkCheckoutResult
import com.vk.superapp.vkpay.checkout.config.VkPayCheckoutParams
import org.junit.Assert.assertEquals
import org.junit.Test

/** J37: the VK Pay checkout result goes back with the order it paid for. */
class PayCheckoutJobsTest {

    @Test
    fun checkoutResultCarriesTheOrderId() {
        val reported = ArrayList<Triple<Boolean, String, WebAppMethod>>()
        val handler = VkPayCheckoutHandler { result, orderId, method -> reported.add(Triple(result.isSuccessful, orderId, method)) }

        VkPayCheckoutResultHandler(handler, VkPayCheckoutParams("order-7"), WebAppMethod.OPEN_PAY_FORM)
            .invoke(VkCheckoutResult(true))

        assertEquals(listOf(Triple(true, "order-7", WebAppMethod.OPEN_PAY_FORM)), reported)
    }
}
