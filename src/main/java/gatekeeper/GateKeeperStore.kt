/*
 * Keeps gatekeeper flags per app id; storing replaces an app's whole set, and reads return a new
 * list.
 */
package gatekeeper

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

// Хранит гейткиперы, у каждого приложения свой набор
class GateKeeperStore {
    private val gateKeepers =
        ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? =
        gateKeepers[appId]?.let { map -> ArrayList(map.map { it.value }) }

    fun storeGateKeepers(
        appId: String,
        gateKeeperList: List<GateKeeper>,
    ) {
        // The set is filled before it is published, so readers never see a partial set.
        gateKeepers[appId] = ConcurrentHashMap<String, GateKeeper>().apply {
            // When names repeat, the last entry wins.
            gateKeeperList.forEach { gk -> put(gk.name, gk) }
        }
    }
}
