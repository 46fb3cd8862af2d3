/*
 * A Producer subtype with no members that is also covariant in its type.
 */
package util.function

interface ValueProducer<out T> : Producer<T>
