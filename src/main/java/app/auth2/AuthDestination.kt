package app.auth2

/**
 * A screen of the auth flow that a presenter asks the router for (AuthFlowRouter.navigate).
 */
sealed class AuthDestination {

    /**
     * The phone entry, filled with [phone]; [force] opens it even over the screen shown now.
     */
    class EnterPhone(val force: Boolean, val phone: String?) : AuthDestination()
}
