package app.request2

/**
 * The server's answer to a subscription request: its result code, and whether the subscription
 * is confirmed or still waits for the user.
 */
sealed class StatsPage(val code: Int) {

    class ConfirmedResult(code: Int) : StatsPage(code)
}
