/*
 * Ways an auth can start; AuthPhoneResult parcels them by constant name.
 */
package app.auth2

/**
 * How the user started the auth that is running.
 */
enum class AuthMethod {
    BUTTON,
    BY_LOGIN,
    BY_PHONE,
    FAST_LOGIN
}
