package app.access2

import app.zalnotix.BridgeEvent

object EventPermissionPolicy {

    private val permissionsByEvent = hashMapOf(
        BridgeEvent.AddToCommunity to AccessState.FORBIDDEN,
        BridgeEvent.AddToFavorites to AccessState.PARTIALLY_ALLOWED,
        BridgeEvent.AddToHomeScreen to AccessState.ALLOWED,
        BridgeEvent.AllowMessagesFromGroup to AccessState.PARTIALLY_ALLOWED
    )

    /**
     * Events missing from the map default to ALLOWED, so only listed events are restricted.
     */
    fun permissionFor(event: BridgeEvent): AccessState {
        return permissionsByEvent[event] ?: AccessState.ALLOWED
    }

}
