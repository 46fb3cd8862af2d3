/*
 * Joins Kotlin's Function marker with Producer and declares no members of its own.
 */
package util.function

interface ResultProducer<out T> : Function<T>, Producer<T>
