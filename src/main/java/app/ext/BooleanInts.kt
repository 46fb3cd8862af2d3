/*
 * Converts a Boolean to 1 or 0, and reads an object's simple class name.
 */
package app.ext

inline fun Boolean.boolToInt(): Int {
    return if (this) 1 else 0
}

/**
 * 类名
 */
inline val Any.className: String get() = javaClass.simpleName
