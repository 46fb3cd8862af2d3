/*
 * A no-argument function that also exposes its call as get.
 */
package util.function

interface ValueGetter<out T> : () -> T, ValueProducer<T> {

    fun get(): T
}
