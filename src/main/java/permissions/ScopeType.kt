/*
 * Names the scope list of a grant as a type string; because the class is sealed, app scopes and
 * community scopes are the only variants.
 */
package permissions

/**
 * Whose scopes a grant asks for: the server's scope list [type] ("user" or "group") and who the
 * request names.
 */
sealed class ScopeType(val type: String)

/** The user's scopes for the app titled [appTitle]. */
class AppScopeType(val appTitle: String) : ScopeType("user")

/** The scopes of community [groupId]. */
class GroupScopeType(groupId: Long) : ScopeType("group") {
    var groupId: Long = groupId
        private set

    /**
     * Only update can change groupId, so one instance can be pointed at another community.
     */
    fun update(groupId: Long) {
        this.groupId = groupId
    }
}
