/*
 * Declares the two queries the order poll reads; it keeps no state itself.
 */
package app.superapp.browser

/**
 * The state of an order being polled: its id and whether the server has finished it.
 */
interface SubscriptionInfo {
    fun isLoaded(): Boolean

    fun getOrderId(): Int
}
