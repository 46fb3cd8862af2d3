/*
 * Adapts a Destination.App route to AppLaunchInfo, reading most values straight from data or its
 * app. The launch URL is rebuilt on each buildUrl call from the app id, the community id and the
 * listener's fragment, so the listener must be set before that call for its fragment to be
 * included.
 */
package app.presenter

import app.core.ApiConfig
import app.model.WebApiApplication
import chat.model.ChatType
import ct.TrackerInfo
import routing.Destination

class AppLaunchData(
    override var data: Destination.App
) : AppLaunchInfo {
    override var listener: TrackerInfo? = null

    override val app: WebApiApplication?
        get() = data.app

    override val headers: Map<String, String>?
        get() = null

    override fun buildUrl(): String {
        val app = data.app
        val communityId = app.communityId

        // A community id of 0 adds nothing, so app 123 gives app123, while community 45 gives
        // app123_45.
        val communitySuffix = if (communityId != 0L) "_" + app.communityId else ""

        // A non-blank fragment from the tracker info is appended after '#'
        val fragment = listener?.fragment
        val fragmentSuffix = if (fragment == null || fragment.isBlank()) "" else "#" + fragment

        return "https://${ApiConfig.host}/app${app.id}$communitySuffix$fragmentSuffix"
    }

    override val isInteractive: Boolean
        get() = data.app.isHtml5Game

    override val isFullscreen: Boolean
        get() = data.app.isFavorite

    override val isBackgroundAllowed: Boolean
        get() = false

    override val sourceType: ChatType
        get() = data.entryPoint

    override val ownerId: Int?
        get() = data.dialogId

    override val title: String?
        get() = data.urlToLoad

    override val isDebug: Boolean
        get() = false

    override val timestamp: Long
        get() = data.app.id
}
