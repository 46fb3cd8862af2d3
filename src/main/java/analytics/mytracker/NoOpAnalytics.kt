/*
 * Implements the events bridge with bodies that ignore every argument, so it can stand wherever a
 * SuperappEventsBridge is expected without reaching any tracker. Members it does not override keep
 * the interface's default implementations.
 */
package analytics.mytracker

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Single
import superapp.bridge.SuperappEventsBridge

object NoOpAnalytics : SuperappEventsBridge {
    override fun onScreenOpened(name: String) {
    }

    override fun onUserSelected(userId: UserId) {
    }

    /**
     * Completes at once with an empty string, with no scheduler and no tracker lookup.
     */
    override fun getSharedText(context: Context): Single<String> = Single.just("")

    override fun onFavoriteChanged(id: Long, userId: UserId, queryParams: String) {
    }

    /**
     * Nothing is stored here, so unlike MyTrackerAnalytics no other method depends on this being
     * called first.
     */
    override fun initApplication(app: Application) {
    }

    override fun onNotificationChanged(id: Long, userId: UserId, customUserId: String?) {
    }

    override fun onBadgeChanged(id: Long, userId: UserId) {
    }

    override fun trackEvent(name: String, params: MutableMap<String, String>) {
    }

    override fun onProfileOpened(userId: UserId) {
    }

    override fun onRecommendationChanged(id: Long, userId: UserId, customUserId: String?) {
    }

    override fun onShareRequested(id: Long, userId: UserId, customUserId: String?, eventName: String, eventParams: Map<String, String>?) {
    }

    override fun onExtrasReceived(newParams: Bundle) {
    }
}
