/*
 * Declares the app-platform calls: stats, leaderboards, group members, friends, app search and
 * resolving, embedded URLs, storage and settings, messaging and notification permissions,
 * favourites, lifecycle events and generic method calls. Most results come back as an RxJava
 * Observable. A few come back as a Single, whose subscriber gets exactly one value or an error.
 * Callers subscribe to start a call. Default arguments let callers leave out optional inputs such
 * as the resolve id, embedded-URL group and ref, or pay parameters.
 */
package api

import app.model.AppLaunchParams
import app.model.AppLifecycleEvent
import app.model.AppSettings
import app.model.AppSubscriptionItem
import app.model.CheckboxState
import app.model.LeaderboardEntry
import app.model.ResolvingResult
import app.model.SignedPayload
import app.model.WebApiApplication
import app.model.WebAppEmbeddedUrl
import app.request2.AppStatusResponse
import app.request2.GroupMembers
import app.request2.NeedActionResult
import app.request2.Status
import app.request2.StatsPage
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import contacts.ContactStatus
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface ApiMethods {
    fun sendGetStats(appId: Long, type: Int, perPage: Int?): Observable<StatsPage>
    fun sendGetLaunchParams(ownerId: Long, albumId: String, revision: Long?): Observable<AppLaunchParams>
    /**
     * The result maps strings to true or false, one entry per key the response holds.
     */
    fun sendCheckMembers(groupId: Long, userIds: List<String>): Observable<Map<String, Boolean>>
    fun sendGetGroupMembers(groupId: Long, type: Int, offset: String): Observable<GroupMembers>
    fun sendReport(targetId: Long, userId: UserId, comment: String, reason: String): Observable<Boolean>
    /**
     * The query and sort may be null. Limit and scope are plain integers passed through as given.
     */
    fun sendSearchApps(query: String?, ownerId: Int, scope: Int, limit: Int, sort: String?): Observable<List<WebApiApplication>>
    fun sendInviteFriends(userId: Long, friends: List<UserId>): Observable<Boolean>
    fun sendGetContactStatus(groupId: Long, flag: Boolean): Observable<ContactStatus>
    fun sendCheckAction(userId: Long, message: String?): Observable<NeedActionResult>
    fun sendGetSubscription(appId: Long, groupId: Int): Observable<AppSubscriptionItem>
    /**
     * The id defaults to null, so a URL can be resolved with the channel id alone.
     */
    fun sendAppResolveByUrl(channelId: String, id: String? = null): Observable<ResolvingResult>
    /**
     * The groupId defaults to 0L and the ref to null when the call is not tied to a group or
     * referrer.
     */
    fun sendGetEmbeddedUrl(appId: Long, url: String, groupId: Long = 0L, ref: String? = null): Observable<WebAppEmbeddedUrl>
    fun sendGetAppStatus(value: Long, ip: Int): Observable<AppStatusResponse.AppStatusInfo>
    /**
     * The params come in as one string rather than a map. The result is the raw JSONObject, so
     * callers parse it themselves.
     */
    fun sendCall(appId: Long, userId: Long, method: String, params: String): Observable<JSONObject>
    fun sendAllowMessages(appId: Long): Observable<Boolean>
    fun sendGetLeaderboard(appId: Long, type: Int, count: Int): Observable<List<LeaderboardEntry>>
    /**
     * Returns a Single, so subscribers get exactly one true or false value, or an error.
     */
    fun sendIsFeatureEnabled(value: Int): Single<Boolean>
    fun sendGetSettings(appId: Long, key: String, version: Int?): Observable<AppSettings>
    fun sendAppsGet(ip: Long, payParams: String? = null): Observable<WebApiApplication>
    fun sendSetStatus(itemId: Long, count: Int, type: String, state: CheckboxState): Observable<Status>
    fun sendGetSignedPayload(ip: Long, attachToken: String?): Single<SignedPayload>
    fun sendDenyMessages(appId: Long): Observable<Boolean>
    /**
     * Keys are passed as a single string. The reply is a map of string keys to string values.
     */
    fun sendGetStorage(appId: Long, keys: String): Observable<Map<String, String>>
    fun sendSetEnabled(appId: Long, enabled: Boolean): Single<Boolean>
    fun sendGetFriends(userId: Long, length: Int, count: Int): Observable<List<UserShortInfo>>
    fun sendAllowNotifications(appId: Long): Observable<Boolean>
    fun sendDenyNotifications(appId: Long): Observable<Boolean>
    fun sendAddToFavorites(appId: Long): Observable<Boolean>
    /**
     * The message is required, and the Observable emits whether the event was accepted.
     */
    fun sendLifecycleEvent(userId: Long, event: AppLifecycleEvent, message: String): Observable<Boolean>
    fun sendGetStatsByName(userId: Long, statsType: String, limit: Int?): Observable<StatsPage>
}
