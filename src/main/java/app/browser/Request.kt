/*
 * Sealed Message2 branch keyed by id, with an optional name that subclasses may override and an
 * optional WebAppMethod type.
 */
package app.browser

import app.access2.WebAppMethod

sealed class Request(
    val id: Long,
    open val name: String?,
    val type: WebAppMethod?,
) : Message2()
