/*
 * A two-argument function that also names its call invokeWith and offers a getter view.
 */
package util.function

interface ReadOnlyBiProperty<in D, in E, out V> : (D, E) -> V, ValueProducer<V> {

    fun invokeWith(first: D, second: E): V

    fun asGetter(): ReadOnlyBiPropertyGetter<D, E, V>

    interface ReadOnlyBiPropertyGetter<in D, in E, out V> : (D, E) -> V, ResultProducer<V>
}
