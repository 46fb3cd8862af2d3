package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class SingleAppType(private val value: String) {
    @c_2("single_app")
    SINGLE_APP("single_app")
}
