/*
 * Holds a web app's view URL and optional original URL; parse leaves originalUrl null when
 * original_url is missing.
 */
package app.model

import org.json.JSONObject

data class WebAppEmbeddedUrl(
    val viewUrl: String,
    val originalUrl: String? = viewUrl
) {
    companion object {
        fun parse(json: JSONObject): WebAppEmbeddedUrl {
            return WebAppEmbeddedUrl(
                viewUrl = json.getString("view_url"),
                originalUrl = json.optString("original_url", null)
            )
        }
    }
}
