/*
 * Pairs a scope string with its description; only the description is reassignable.
 */
package app.webapp

data class ScopeItem(
    val scope: String,
    var description: String
)
