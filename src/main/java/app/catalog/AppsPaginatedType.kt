package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class AppsPaginatedType(private val value: String) {
    @c_2("apps_paginated")
    APPS_PAGINATED("apps_paginated")
}
