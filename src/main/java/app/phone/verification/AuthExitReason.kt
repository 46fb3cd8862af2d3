/*
 * Six constants naming ways an authentication flow can end.
 */
package app.phone.verification

enum class AuthExitReason {
    LOGGED_OUT,
    LOGOUT,
    LATER,
    CANCEL,
    CANCEL_ROUTER,
    API
}
