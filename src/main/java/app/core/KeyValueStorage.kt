/*
 * A minimal contract for a string store. get is an operator so index syntax works, and putNullable
 * turns a null value into remove.
 */
package app.core

/**
 * String values stored under string keys.
 */
interface KeyValueStorage {
    operator fun get(key: String): String?

    fun put(key: String, value: String)

    /** A null value removes the key. */
    fun putNullable(key: String, value: String?) {
        if (value == null) remove(key) else put(key, value)
    }

    fun remove(key: String)
}
