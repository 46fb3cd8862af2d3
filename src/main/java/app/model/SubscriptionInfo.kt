package app.model

/**
 * A subscription a mini-app offers, as its confirm dialog shows it: the price in votes, the period
 * in days, its text, its icon and the date (in seconds) of the next payment.
 */
data class SubscriptionInfo(
    val votes: Int,
    val periodDays: Int,
    val description: String,
    val paymentMethods: PaymentMethods?,
    val expiresAt: Long
)
