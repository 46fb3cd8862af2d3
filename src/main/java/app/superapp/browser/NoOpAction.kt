/*
 * A shared no-argument function that does nothing, for places that require an action.
 */
package app.superapp.browser

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
