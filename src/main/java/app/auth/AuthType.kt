/*
 * A two-value switch that the session reads to choose the sign-in mode.
 */
package app.auth

/**
 * Which auth the kit runs: NONE, or NATIVE when the host switches native auth on (SdkSession).
 */
enum class AuthType {
    NONE,
    NATIVE
}
