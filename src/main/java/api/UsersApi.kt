package api

import app.model.Gender
import app.model.PagedResponse
import app.model.RelationsStatus
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject

/** @name UsersApi */
interface UsersApi {
    /**
     * userId is accepted but not sent; only userIds reach the request.
     */
    fun fetchUsers(userId: Long, userIds: List<UserId>): Observable<MutableList<UserShortInfo>>

    /**
     * Offset and limit page the search; the result carries one page of matches.
     */
    fun searchUsers(
        accessToken: String,
        query: String?,
        city: Int,
        country: Int,
        school: Int,
        university: Int,
        gender: Gender,
        ageFrom: Int,
        ageTo: Int,
        offset: Int,
        limit: Int,
        relationsStatus: RelationsStatus
    ): Observable<PagedResponse<UserShortInfo>>

    /**
     * Same request as fetchUsers, without the unused caller id.
     */
    fun fetchUserProfiles(userIds: List<UserId>): Observable<MutableList<UserShortInfo>>

    /**
     * The raw users.get answer (with its "response" array) for user [viewerId] (0: the signed-in
     * user), asked for the mini-app browser of [userId].
     */
    fun getAppInfo(userId: Long, viewerId: Long): Observable<JSONObject>
}
