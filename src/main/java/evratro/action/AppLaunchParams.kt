/*
 * Gson-mapped launch parameters for OpenAppAction, read from app_id and the optional webview_url
 * key.
 */
package evratro.action

import com.google.gson.annotations.SerializedName

data class AppLaunchParams(
    @SerializedName("app_id") val appId: Int,
    @SerializedName("webview_url") val webviewUrl: String?
) {
    override fun toString(): String = "WidgetsKitActionOpenAppAppLaunchParams(appId=$appId, webviewUrl=$webviewUrl)"
}
