/*
 * Immutable named boolean flag, keyed by its name in GateKeeperStore.
 */
package gatekeeper

data class GateKeeper(
    val name: String,
    val value: Boolean,
)
