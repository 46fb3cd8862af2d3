/*
 * Describes what launching a web screen needs from a route: the app, headers, URL builder, display
 * flags and a settable tracking listener.
 */
package app.presenter

import app.model.WebApiApplication
import chat.model.ChatType
import ct.TrackerInfo
import routing.Destination

interface AppLaunchInfo {
    val app: WebApiApplication?
    val headers: Map<String, String>?

    fun buildUrl(): String

    val isInteractive: Boolean
    val isFullscreen: Boolean
    val isBackgroundAllowed: Boolean
    val data: Destination

    val sourceType: ChatType
    var listener: TrackerInfo?
    val ownerId: Int?
    val title: String?

    val isDebug: Boolean

    val timestamp: Long
}
