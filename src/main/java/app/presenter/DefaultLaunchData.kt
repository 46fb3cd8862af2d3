/*
 * Adapts a Destination.Page route, which carries no app, to AppLaunchInfo. Headers, URL, title and
 * flags come from the page, while app and ownerId stay null and sourceType stays UNKNOWN.
 */
package app.presenter

import app.model.WebApiApplication
import chat.model.ChatType
import ct.TrackerInfo
import routing.Destination

class DefaultLaunchData(
    override val data: Destination.Page
) : AppLaunchInfo {
    override val sourceType: ChatType = ChatType.UNKNOWN

    override var listener: TrackerInfo? = null

    override val app: WebApiApplication?
        get() = null

    override val headers: Map<String, String>
        get() = data.headers

    /**
     * A page without urlToLoad yields an empty string, never null.
     */
    override fun buildUrl(): String = data.urlToLoad ?: ""

    override val isInteractive: Boolean
        get() = false

    override val isFullscreen: Boolean
        get() = false

    override val isBackgroundAllowed: Boolean
        get() = data.shouldAppendVkUiQueries

    override val ownerId: Int?
        get() = null

    override val title: String?
        get() = data.urlToLoad

    override val isDebug: Boolean
        get() = data.isVkUi

    override val timestamp: Long
        get() = data.appId
}
