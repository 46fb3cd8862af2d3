package api

import app.model.Gender
import app.model.PagedResponse
import app.model.RelationsStatus
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import users.UsersGetRequest
import users.UsersSearchRequest

/** @name UsersApiImpl */
open class UsersApiImpl : UsersApi {
    /**
     * userId is ignored here, so two callers differing only in userId get the same request.
     */
    override fun fetchUsers(userId: Long, userIds: List<UserId>): Observable<MutableList<UserShortInfo>> {
        return UsersGetRequest(userIds).toObservable()
    }

    override fun searchUsers(
        accessToken: String,
        query: String?,
        limit: Int,
        offset: Int,
        cityId: Int,
        countryId: Int,
        gender: Gender,
        ageFrom: Int,
        ageTo: Int,
        relationsStatus: RelationsStatus
    ): Observable<PagedResponse<UserShortInfo>> {
        // The token is set on this request alone via withToken, with a null second argument.
        return UsersSearchRequest(
            query,
            limit,
            offset,
            countryId,
            cityId,
            gender,
            ageFrom,
            ageTo,
            relationsStatus
        ).withToken(accessToken, null).toObservable()
    }

    /**
     * Identical body to fetchUsers.
     */
    override fun fetchUserProfiles(userIds: List<UserId>): Observable<MutableList<UserShortInfo>> {
        return UsersGetRequest(userIds).toObservable()
    }
}
