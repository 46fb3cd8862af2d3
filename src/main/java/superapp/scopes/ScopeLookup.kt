/*
 * Maps a scope to a ScopeItem that carries its description, or to null when the description is
 * missing or blank.
 */
package superapp.scopes

import app.webapp.ScopeItem

internal class ScopeLookup(
    private val scopes: Map<String, String>
) : (String) -> ScopeItem? {
    override fun invoke(scope: String): ScopeItem? {
        return scopes[scope].takeUnless { it.isNullOrBlank() }?.let { ScopeItem(scope, it) }
    }
}
