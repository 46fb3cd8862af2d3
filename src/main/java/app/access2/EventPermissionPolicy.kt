/*
 * Maps four methods to fixed access states in a lookup table; permissionFor returns the listed
 * state, or ALLOWED for any unlisted method.
 */
package app.access2


object EventPermissionPolicy {

    private val permissionsByEvent = hashMapOf(
        WebAppMethod.ADD_TO_COMMUNITY to AccessState.FORBIDDEN,
        WebAppMethod.ADD_TO_FAVORITES to AccessState.PARTIALLY_ALLOWED,
        WebAppMethod.ADD_TO_HOME_SCREEN to AccessState.ALLOWED,
        WebAppMethod.ALLOW_MESSAGES_FROM_GROUP to AccessState.PARTIALLY_ALLOWED
    )

    fun permissionFor(event: WebAppMethod): AccessState {
        return permissionsByEvent[event] ?: AccessState.ALLOWED
    }

}
