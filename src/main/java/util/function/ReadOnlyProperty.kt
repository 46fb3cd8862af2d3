/*
 * A one-argument function with a named get call and a getter view.
 */
package util.function

interface ReadOnlyProperty<in T, out V> : (T) -> V, ValueProducer<V> {

    fun get(input: T): V

    fun asGetter(): ReadOnlyPropertyGetter<T, V>

    interface ReadOnlyPropertyGetter<in T, out V> : (T) -> V, ResultProducer<V>
}
