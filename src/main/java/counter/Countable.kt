/*
 * Anything exposing a read-only integer count through a single property.
 */
package counter

interface Countable {
    val count: Int
}
