/*
 * Declares the callbacks the kit uses to report analytics events, screen opens, shares, user
 * selections and changes to notifications, badges, favorites and recommendations to the host. Most
 * methods must be implemented; the three action-menu and visibility callbacks have empty defaults,
 * so implementers may omit them. Shared text is fetched asynchronously as a Single. Nested types
 * supply a bundle builder for a user id and the enums of menu items and favorite actions passed to
 * those callbacks.
 */
package superapp.bridge

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Single

interface SuperappEventsBridge {

    fun trackEvent(
        category: String,
        data: MutableMap<String, String>
    )

    fun onScreenOpened(screen: String)

    fun onExtrasReceived(data: Bundle)

    fun onShareRequested(
        value: Long,
        type: UserId,
        message: String?,
        link: String,
        data: Map<String, String>?
    )

    fun onUserSelected(value: UserId)

    fun initApplication(application: Application)

    fun onNotificationChanged(
        value: Long,
        type: UserId,
        message: String?
    )

    /**
     * Returns the shared text asynchronously, wrapped in a Single.
     */
    fun getSharedText(context: Context): Single<String>

    fun onBadgeChanged(value: Long, type: UserId)

    fun onFavoriteChanged(
        value: Long,
        type: UserId,
        format: String
    )

    fun onRecommendationChanged(
        value: Long,
        type: UserId,
        message: String?
    )

    fun onActionMenuClick(age: Boolean, value: Long, actionMenuClick: FavoriteAction) {
        // no op
    }

    fun onVisibilityChanged(visible: Boolean, count: Int) {
        // no op
    }

    fun onMenuShown(isVisible: Boolean, count: Int, index: ActionMenuItem?) {
        // no op
    }

    fun onProfileOpened(userId: UserId)

    object ShareBundleFactory {
        // Wraps the id as a Parcelable under the key USER_ID in a new Bundle; whoever reads it
        // must use the same key.
        fun createUserBundle(id: UserId) = run {
           Bundle().apply {
               putParcelable("USER_ID", id)
           }
        }
    }

    enum class ActionMenuItem {
        SHARE,
        REMOVE_FROM_FAVORITES,
        COPY,
        ADD_TO_HOME_SCREEN,
        ALL_APPS,
        ABOUT_SCREEN,
        REPORT,
        CLEAR_CACHE,
        DELETE,
        ADD_TO_RECOMMENDATIONS,
        REMOVE_FROM_RECOMMENDATIONS
    }

    enum class FavoriteAction {
        ADD_TO_FAVORITES,
        ENABLE_NOTIFICATIONS,
        DISABLE_NOTIFICATIONS,
        ENABLE_BADGES,
        DISABLE_BADGES,
        SHOW_DEBUG_MENU,
        HIDE_DEBUG_MENU,
        ADD_TO_RECOMMENDATIONS,
        REMOVE_FROM_RECOMMENDATIONS
    }
}
