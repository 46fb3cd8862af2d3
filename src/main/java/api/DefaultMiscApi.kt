/*
 * Implements ApiMethods by turning most calls into one request object, usually converted with
 * toObservable. sendGetSignedPayload and sendSetEnabled return a Single through toSingle instead.
 * sendAppResolveByUrl returns ScreenResolver.resolve directly, and sendGetContactStatus wraps a
 * NotificationsRequestBuilder result with toApiRequest. Some methods reshape their arguments
 * first, by joining scopes, narrowing ids to Int or reordering count and offset. The class has no
 * fields, so methods can be called in any order.
 */
package api

import app.model.AppLifecycleEvent
import app.model.AppLaunchParams
import app.model.AppSettings
import app.model.AppSubscriptionItem
import app.model.CheckboxState
import app.model.LeaderboardEntry
import app.model.ResolvingResult
import app.model.SignedPayload
import app.model.WebApiApplication
import app.model.WebAppEmbeddedUrl
import app.request.toApiRequest
import app.request2.CheckAllowedScopes
import apps.GetAccessToken
import apps.GetAppStatus
import apps.GetAppSettings
import apps.GetAppSubscription
import app.request2.GetEmbeddedUrl
import app.request2.GetFriendsList
import apps.GetGroupMembersRequest
import app.request2.GetAppLaunchParams
import app.request2.GetLeaderboard
import app.request2.GetRecommendations
import app.request2.GetScopes
import app.request2.GetSecretHash
import apps.GetStatsPage
import apps.GetUserStats
import apps.GetWebApp
import app.request2.GroupMembers
import app.request2.AppStatusResponse
import apps.IsClosed
import apps.IsHidden
import apps.IsVerified
import app.request2.NeedActionResult
import app.request2.NeedToShowAction
import apps.PostToWall
import app.request2.RecommendApp
import app.request2.RemoveApp
import app.request2.RemoveFromMenu
import app.request2.Status
import app.request2.StatsPage
import apps.UpdateStatus
import apps.UserRelationRequest
import app.resolver.ScreenResolver
import core.toObservable
import core.toSingle
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import org.json.JSONObject
import notifications.NotificationsRequestBuilder
import contacts.ContactStatus

class DefaultMiscApi : ApiMethods {
    override fun sendGetStats(id: Long, number: Int, offset: Int?): Observable<StatsPage> {
        return GetStatsPage(id, number, offset).toObservable()
    }

    override fun sendGetLaunchParams(id: Long, referrer: String, extraId: Long?): Observable<AppLaunchParams> {
        return GetAppLaunchParams(id, referrer, extraId).toObservable()
    }

    override fun sendCheckMembers(id: Long, scopes: List<String>): Observable<Map<String, Boolean>> {
        // Scopes are joined with commas and no spaces, so ["friends", "photos"] becomes
        // "friends,photos".
        return CheckAllowedScopes(id, scopes.joinToString(",")).toObservable()
    }

    override fun sendGetGroupMembers(id: Long, number: Int, confirmHash: String): Observable<GroupMembers> {
        return GetGroupMembersRequest(id, number, confirmHash).toObservable()
    }

    override fun sendReport(id: Long, userTo: UserId, message: String, requestKey: String): Observable<Boolean> {
        // This UserRelationRequest constructor takes a single UserId with a message and
        // requestKey; sendInviteFriends uses another constructor that takes a list of ids.
        return UserRelationRequest(id, userTo, message, requestKey).toObservable()
    }

    override fun sendSearchApps(ref: String?, number: Int, count: Int, offset: Int, extra: String?): Observable<List<WebApiApplication>> {
        // Parameters are passed in declaration order; ref and extra may be null.
        return GetRecommendations(ref, number, count, offset, extra).toObservable()
    }

    override fun sendInviteFriends(id: Long, userIds: List<UserId>): Observable<Boolean> {
        return UserRelationRequest(id, userIds).toObservable()
    }

    override fun sendGetContactStatus(id: Long, flag: Boolean): Observable<ContactStatus> {
        // id.toInt() keeps only the low 32 bits, so an id above Int.MAX_VALUE changes: 4294967297
        // becomes 1. The builder's result is wrapped by toApiRequest before conversion.
        return toApiRequest(NotificationsRequestBuilder().build(id.toInt(), flag)).toObservable()
    }

    override fun sendCheckAction(id: Long, ref: String?): Observable<NeedActionResult> {
        return NeedToShowAction(id, ref).toObservable()
    }

    override fun sendGetSubscription(id: Long, number: Int): Observable<AppSubscriptionItem> {
        return GetAppSubscription(id, number).toObservable()
    }

    override fun sendAppResolveByUrl(url: String, ref: String?): Observable<ResolvingResult> {
        // No request object is built here; the Observable comes straight from
        // ScreenResolver.resolve.
        return ScreenResolver.resolve(url, ref)
    }

    override fun sendGetEmbeddedUrl(id: Long, url: String, otherId: Long, ref: String?): Observable<WebAppEmbeddedUrl> {
        return GetEmbeddedUrl(id, url, otherId, ref).toObservable()
    }

    override fun sendGetAppStatus(id: Long, number: Int): Observable<AppStatusResponse.AppStatusInfo> {
        // The id is narrowed with toInt() before GetAppStatus is built, with the same 32-bit
        // truncation as in sendGetContactStatus.
        return GetAppStatus(id.toInt(), number).toObservable()
    }

    override fun sendCall(id: Long, otherId: Long, code: String, type: String): Observable<JSONObject> {
        // The result stays a raw JSONObject; this method does no model parsing.
        return GetAccessToken(id, otherId, code, type).toObservable()
    }

    override fun sendAllowMessages(id: Long): Observable<Boolean> {
        return RemoveApp(id).toObservable()
    }

    override fun sendGetLeaderboard(id: Long, count: Int, offset: Int): Observable<List<LeaderboardEntry>> {
        return GetLeaderboard(id, count, offset).toObservable()
    }

    // Nothing is requested; the answer is always false.
    override fun sendIsFeatureEnabled(id: Int): Single<Boolean> {
        val single = Single.just(false)
        return single
    }

    override fun sendGetSettings(id: Long, itemId: String, number: Int?): Observable<AppSettings> {
        return GetAppSettings(id, itemId, number).toObservable()
    }

    override fun sendAppsGet(id: Long, ref: String?): Observable<WebApiApplication> {
        return GetWebApp(id, ref).toObservable()
    }

    override fun sendSetStatus(id: Long, number: Int, confirmHash: String, autoBuyStatus: CheckboxState): Observable<Status> {
        return PostToWall(id, number, confirmHash, autoBuyStatus).toObservable()
    }

    override fun sendGetSignedPayload(id: Long, ref: String?): Single<SignedPayload> {
        // This is one of the two methods here that yield a Single rather than an Observable, via
        // toSingle.
        return GetSecretHash(id, ref).toSingle()
    }

    override fun sendDenyMessages(id: Long): Observable<Boolean> {
        return RemoveFromMenu(id).toObservable()
    }

    // Only the name is sent; the id is not used.
    override fun sendGetStorage(id: Long, name: String): Observable<Map<String, String>> {
        return GetScopes(name).toObservable()
    }

    override fun sendSetEnabled(id: Long, flag: Boolean): Single<Boolean> {
        // Returns a Single via toSingle, like sendGetSignedPayload; the flag goes with the id into
        // RecommendApp.
        return RecommendApp(id, flag).toSingle()
    }

    override fun sendGetFriends(id: Long, count: Int, offset: Int): Observable<List<UserShortInfo>> {
        // Arguments are passed as id, offset, count, not in this method's count, offset order.
        // With count 20 and offset 40, this builds GetFriendsList(id, 40, 20).
        return GetFriendsList(id, offset, count).toObservable()
    }

    override fun sendAllowNotifications(id: Long): Observable<Boolean> {
        return IsVerified(id).toObservable()
    }

    override fun sendDenyNotifications(id: Long): Observable<Boolean> {
        return IsHidden(id).toObservable()
    }

    override fun sendAddToFavorites(id: Long): Observable<Boolean> {
        return IsClosed(id).toObservable()
    }

    override fun sendLifecycleEvent(id: Long, event: AppLifecycleEvent, actionType: String): Observable<Boolean> {
        // The event and actionType are forwarded with the id; nothing is derived from them here.
        return UpdateStatus(id, event, actionType).toObservable()
    }

    override fun sendGetStatsByName(id: Long, itemId: String, number: Int?): Observable<StatsPage> {
        // Takes the same arguments as sendGetSettings, but builds GetUserStats and yields a
        // StatsPage like sendGetStats.
        return GetUserStats(id, itemId, number).toObservable()
    }
}
