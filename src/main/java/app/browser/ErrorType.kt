/*
 * Kinds of error a TypedDescription can carry.
 */
package app.browser

enum class ErrorType {
    CANCELLED, DELETED, ERROR
}
