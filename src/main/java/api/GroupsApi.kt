/*
 * Declares group operations keyed by a Long group id, some also taking a second id, a UserId or a
 * GroupIntent list. Each returns an Observable.
 */
package api

import app.model.GroupIntent
import groups.AppsGroup
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import groupmodel.GroupRoles
import groupmodel.SnackbarMessage

interface GroupsApi {
    fun sendGroupsInvite(id: Long, otherId: Long, intents: List<GroupIntent>, ref: String?): Observable<Boolean>
    fun sendGroupsPayload(id: Long, otherId: Long, payload: String, extraId: Long): Observable<Boolean>
    fun loadGroupsInfo(id: Long): Observable<AppsGroup>
    fun leaveGroup(id: Long): Observable<Boolean>
    fun setGroupsFlag(id: Long, otherId: Long, flag: Boolean): Observable<Boolean>
    fun banGroupUser(id: Long, userId: UserId): Observable<Boolean>
    fun loadGroupsMembers(id: Long): Observable<SnackbarMessage>
    fun loadGroupsRoles(id: Long, otherId: Long, userId: UserId, intents: List<GroupIntent>): Observable<GroupRoles>
    /**
     * Only this method has defaults, so callers may pass just the id; implementations inherit
     * these defaults.
     */
    fun sendGroupsJoin(id: Long, flag: Boolean = false, ref: String? = null, number: Int = 0, extraId: Long = 0L, extra: String? = null): Observable<Boolean>
}
