/*
 * Carries the app id and optional webview url used to launch an app from a catalog action,
 * compared and hashed by both fields.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

class AppsCatalogBaseAppLaunchParams(
    @SerializedName("app_id")
    val appId: Int,

    @SerializedName("webview_url")
    val webviewUrl: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppsCatalogBaseAppLaunchParams) return false

        if (appId != other.appId) return false
        if (webviewUrl != other.webviewUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the raw appId; e.g. appId 5 with a null url hashes to 31*5+0 = 155.
        var result = appId
        result = 31 * result + (webviewUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppsCatalogBaseAppLaunchParams(appId=$appId, webviewUrl=$webviewUrl)"
    }
}
