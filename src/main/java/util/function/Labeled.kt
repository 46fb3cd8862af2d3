/*
 * Adds a String label getter to the KonnektorAwaiter contract.
 */
package util.function

interface Labeled<out T> : KonnektorAwaiter {
    fun getLabel(): String
}
