/*
 * Three access outcomes: allowed, forbidden, or partially allowed.
 */
package app.access2

enum class AccessState {
    ALLOWED,
    FORBIDDEN,
    PARTIALLY_ALLOWED
}
