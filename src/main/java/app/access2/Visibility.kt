/*
 * Two visibility levels: PUBLIC callers cannot reach INTERNAL methods, and pass allowsWith only in
 * debug.
 */
package app.access2

enum class Visibility {
    INTERNAL,
    PUBLIC;

    fun allows(method: WebAppMethod): Boolean {
        return method.access != INTERNAL || this != Visibility.PUBLIC
    }

    fun allowsWith(debug: Boolean): Boolean {
        return debug || (this == INTERNAL)
    }
}
