/*
 * Implements UsersApi by building user requests and converting them with the core toObservable
 * extension. searchUsers alone attaches a token, through withToken. The list methods copy their
 * result into a MutableList, while the JSON and paged results pass through without mapping.
 */
package api

import app.model.Gender
import app.model.PagedResponse
import app.model.RelationsStatus
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import apps.GetUserInfoRequest
import core.toObservable
import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import users.UsersGetRequest
import users.UsersSearchRequest

/** @name UsersApiImpl */
open class UsersApiImpl : UsersApi {
    /**
     * Only userIds reaches UsersGetRequest. The emitted list is copied so callers receive a
     * MutableList.
     */
    override fun fetchUsers(userId: Long, userIds: List<UserId>): Observable<MutableList<UserShortInfo>> {
        return UsersGetRequest(userIds).toObservable().map { it.toMutableList() }
    }

    override fun searchUsers(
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
    ): Observable<PagedResponse<UserShortInfo>> {
        // The token is set on this request alone via withToken, with a null second argument.
        // users.search takes no school or university filter.
        return UsersSearchRequest(
            q = query,
            limit = limit,
            offset = offset,
            countryId = country,
            cityId = city,
            gender = gender,
            ageFrom = ageFrom,
            ageTo = ageTo,
            relationsStatus = relationsStatus
        ).withToken(accessToken, null).toObservable()
    }

    /**
     * Builds the same request and copy as fetchUsers.
     */
    override fun fetchUserProfiles(userIds: List<UserId>): Observable<MutableList<UserShortInfo>> {
        return UsersGetRequest(userIds).toObservable().map { it.toMutableList() }
    }

    /**
     * viewerId is the only value given to GetUserInfoRequest.
     */
    override fun getAppInfo(userId: Long, viewerId: Long): Observable<JSONObject> {
        return GetUserInfoRequest(viewerId).toObservable()
    }
}
