/*
 * A fixed Boolean held as a supplier that returns "1" or "0".
 */
package app.tracking

internal class BooleanStringLambda internal constructor(private val value: Boolean) : () -> String {

    override fun invoke() = booleanToString(value)
}
