/*
 * Where navigation leads: either a mini-app with its URL and chat entry point, or a page for an
 * app id with headers and query flags.
 */
package routing

import app.model.WebApiApplication
import chat.model.ChatType

sealed class Destination {
    /**
     * app and dialogId are var, so a held App can be changed in place, and since this is a data
     * class its equality and hash change with them.
     */
    data class App(
        var app: WebApiApplication,
        val urlToLoad: String?,
        val source: String? = null,
        var dialogId: Int? = null,
        val originalUrl: String? = null,
        val entryPoint: ChatType = ChatType.UNKNOWN
    ) : Destination()

    /**
     * urlToLoad may be null and the headers map can be empty.
     */
    data class Page(
        val urlToLoad: String?,
        val appId: Long,
        val shouldAppendVkUiQueries: Boolean,
        val isVkUi: Boolean,
        val headers: Map<String, String>
    ) : Destination()

    companion object
}
