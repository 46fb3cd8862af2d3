/*
 * Forwards superapp bridge callbacks to the MyTracker SDK. initApplication must run first: it
 * optionally starts the tracker, stores the Application as the context that withPackageName reads,
 * and logs an initialize event. Plain events get the configured prefix on their name and a pkg
 * entry holding the package name. Mini-app callbacks become builder-made mini-app events keyed by
 * app id and user id, and received user ids are appended to the tracker's shared params.
 */
package analytics.mytracker

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.my.tracker.MyTracker
import com.my.tracker.daldenix.MiniAppEventBuilder
import com.vk.dto.common.id.UserId
import app.info.AppInfo
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import superapp.bridge.SuperappEventsBridge
import userid.UserIdUtils

class MyTrackerAnalytics(
    private val config: MyTrackerAnalyticsConfig,
) : SuperappEventsBridge {
    @Volatile
    private var initialized: Boolean = false
    /**
     * Set in initApplication, so trackEvent or onScreenOpened called earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Adds pkg to the caller's own map and returns that same map, so an existing pkg key is
     * overwritten and the caller sees the change.
     */
    private fun withPackageName(map: MutableMap<String, String>): MutableMap<String, String> {
        map += "pkg" to context.packageName
        return map
    }

    override fun initApplication(app: Application) {
        if (config.shouldInitialize) {
            // When shouldInitialize is true, a null trackerId throws NullPointerException here,
            // before context or initialized are set.
            MyTracker.initTracker(config.trackerId!!, app)
        }
        context = app
        initialized = true
        // Runs after context is assigned, because trackEvent reads the package name from it.
        trackEvent("initialize", mutableMapOf("device_id" to AppInfo.deviceIds.deviceId()))
    }

    override fun onScreenOpened(name: String) {
        val params = withPackageName(mutableMapOf())
        // With the default prefix, the name Login becomes the event SAK_Login.
        MyTracker.trackEvent(config.eventsNamePrefix + name, params)
    }

    override fun onExtrasReceived(newParams: Bundle) {
        newParams.getParcelable<UserId>("USER_ID")?.also {
            if (UserIdUtils.isValid(it)) {
                val userId = it.toString()
                MyTracker.getTrackerParams().apply {
                    // Append the user id to the tracker's custom user ids
                    val customs = customUserIds
                    // Builds a new array with the id at the end: [a] and id 42 give [a, 42], and
                    // null gives [42]. Ids already present stay, so the same id can be appended
                    // twice.
                    customUserIds = customs?.copyOf()?.toList()?.plus(userId)?.toTypedArray() ?: arrayOf(userId)
                    vkId = userId
                }
            }
        }
    }

    override fun onNotificationChanged(id: Long, userId: UserId, customUserId: String?) {
        MyTracker.trackMiniAppEvent(
            MiniAppEventBuilder.newEventBuilder(id.toString(), userId.toString())
                .loginEvent().run {
                    if (customUserId != null) withCustomUserId(customUserId) else this
                }.build()
        )
    }

    override fun onFavoriteChanged(id: Long, userId: UserId, queryParams: String) {
        MyTracker.trackMiniAppEvent(
            MiniAppEventBuilder.newEventBuilder(id.toString(), userId.value.toString())
                .openEvent(queryParams).build()
        )
    }

    override fun onBadgeChanged(id: Long, userId: UserId) {
        MyTracker.trackMiniAppEvent(
            MiniAppEventBuilder.newEventBuilder(id.toString(), userId.value.toString())
                .closeEvent().build()
        )
    }

    override fun onRecommendationChanged(id: Long, userId: UserId, customUserId: String?) {
        MyTracker.trackMiniAppEvent(
            MiniAppEventBuilder.newEventBuilder(id.toString(), userId.value.toString())
                .registrationEvent().run {
                    if (customUserId != null) withCustomUserId(customUserId) else this
                }.build()
        )
    }

    /**
     * Sends a custom event named eventName, attaching the custom user id and then the params, each
     * only when non-null.
     */
    override fun onShareRequested(id: Long, userId: UserId, customUserId: String?, eventName: String, eventParams: Map<String, String>?) {
        MyTracker.trackMiniAppEvent(
            MiniAppEventBuilder.newEventBuilder(id.toString(), userId.value.toString())
                .customEvent(eventName).run {
                    if (customUserId != null) withCustomUserId(customUserId) else this
                }.run {
                    if (eventParams != null) withEventParams(eventParams) else this
                }.build()
        )
    }

    override fun trackEvent(name: String, params: MutableMap<String, String>) {
        val eventParams = withPackageName(params)
        MyTracker.trackEvent(config.eventsNamePrefix + name, eventParams)
    }

    /**
     * Ignores userId and records a Registration screen, and onUserSelected likewise records Login.
     */
    override fun onProfileOpened(userId: UserId) {
        onScreenOpened("Registration")
    }

    override fun onUserSelected(userId: UserId) {
        onScreenOpened("Login")
    }

    override fun onVisibilityChanged(visible: Boolean, type: Int) {
        super.onVisibilityChanged(visible, type)
    }

    override fun onActionMenuClick(visible: Boolean, id: Long, action: SuperappEventsBridge.FavoriteAction) {
        super.onActionMenuClick(visible, id, action)
    }

    override fun onMenuShown(visible: Boolean, type: Int, item: SuperappEventsBridge.ActionMenuItem?) {
        super.onMenuShown(visible, type, item)
    }

    /**
     * The instance id lookup waits until subscription and runs on the io scheduler, so subscribers
     * get it off the calling thread.
     */
    override fun getSharedText(context: Context): Single<String> =
        Single.fromCallable { MyTracker.getInstanceId(context) }.subscribeOn(Schedulers.io())
}
