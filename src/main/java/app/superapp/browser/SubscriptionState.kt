package app.superapp.browser

import app.request2.StatsPage

/**
 * Takes the code from the result; isWaiting is true only when the result is a ConfirmedResult.
 */
class SubscriptionState(
    val createSubscriptionResult: StatsPage
) : IdentityState {

    override val code: Int = createSubscriptionResult.code

    override val isWaiting: Boolean = createSubscriptionResult is StatsPage.ConfirmedResult
}
