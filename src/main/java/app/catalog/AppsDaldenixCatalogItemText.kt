package app.catalog

import yg.c_2

/**
 * Text with optional colors; value is required, colors may be null.
 */
data class AppsDaldenixCatalogItemText(
    @c_2("value")
    val value: String,

    @c_2("colors")
    val colors: List<String>?
)
