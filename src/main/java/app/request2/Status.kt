/*
 * Declares a result status with two values, OK or FAILURE.
 */
package app.request2

enum class Status {
    OK, FAILURE
}
