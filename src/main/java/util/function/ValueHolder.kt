/*
 * Adds no members, and ValueGetter already extends ValueProducer.
 */
package util.function

interface ValueHolder<T> : ValueGetter<T>, ValueProducer<T>
