/*
 * Implements GroupsApi by building one request object per method from its arguments and converting
 * it with toObservable. Arguments pass through by position and unchanged. The class keeps no
 * state, so calls are independent of each other. Requests come from three packages:
 * app.api.groups, groups and apps.
 */
package api

import app.model.GroupIntent
import apps.SetGroupsFlag
import core.toObservable
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import groups.AppsGroup
import groupmodel.GroupRoles
import groupmodel.SnackbarMessage
import app.api.groups.AllowMessagesFromGroupRequest
import groups.GetAppsGroupRequest
import app.api.groups.GetGroupByIdRequest
import app.api.groups.IsGroupMemberRequest
import app.api.groups.IsMessagesFromGroupAllowedRequest
import app.api.groups.JoinGroupRequest
import app.api.groups.LeaveGroupRequest
import groups.SendGroupsPayloadRequest

class DefaultGroupsApi : GroupsApi {
    override fun sendGroupsInvite(id: Long, otherId: Long, intents: List<GroupIntent>, ref: String?): Observable<Boolean> {
        // The intents list and a possibly null ref are forwarded unchanged after both ids.
        return AllowMessagesFromGroupRequest(id, otherId, intents, ref).toObservable()
    }

    override fun sendGroupsPayload(id: Long, otherId: Long, payload: String, extraId: Long): Observable<Boolean> {
        // The payload is passed as a raw string, and extraId follows it as the last argument.
        return SendGroupsPayloadRequest(id, otherId, payload, extraId).toObservable()
    }

    override fun loadGroupsInfo(id: Long): Observable<AppsGroup> {
        return GetAppsGroupRequest(id).toObservable()
    }

    override fun leaveGroup(id: Long): Observable<Boolean> {
        return LeaveGroupRequest(id).toObservable()
    }

    override fun setGroupsFlag(id: Long, otherId: Long, flag: Boolean): Observable<Boolean> {
        return SetGroupsFlag(id, otherId, flag).toObservable()
    }

    override fun banGroupUser(id: Long, userId: UserId): Observable<Boolean> {
        return IsGroupMemberRequest(id, userId).toObservable()
    }

    override fun loadGroupsMembers(id: Long): Observable<SnackbarMessage> {
        return GetGroupByIdRequest(id).toObservable()
    }

    override fun loadGroupsRoles(id: Long, otherId: Long, userId: UserId, intents: List<GroupIntent>): Observable<GroupRoles> {
        return IsMessagesFromGroupAllowedRequest(id, otherId, userId, intents).toObservable()
    }
    
    override fun sendGroupsJoin(id: Long, flag: Boolean, ref: String?, number: Int, extraId: Long, extra: String?): Observable<Boolean> {
        // Kotlin forbids redeclaring defaults in an override, so calls that omit arguments get
        // GroupsApi's values: flag false, ref null, number 0, extraId 0 and extra null.
        return JoinGroupRequest(id, flag, ref, number, extraId, extra).toObservable()
    }
}
