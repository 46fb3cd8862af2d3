/*
 * Recognises shortcut ids built with the "web_app" prefix.
 */
package app.shortcut

object WebAppIdMatcher {
    @JvmStatic
    fun isWebAppId(id: String): Boolean =
        id.startsWith("web_app")
}
