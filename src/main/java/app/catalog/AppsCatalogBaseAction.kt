/*
 * Holds one parsed catalog action: its type, optional app launch parameters and an optional url,
 * with equality and hashing over all three fields.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

class AppsCatalogBaseAction(
    @SerializedName("type")
    val actionType: AppsCatalogActionType,

    @SerializedName("app_launch_params")
    val appLaunchParams: AppsCatalogBaseAppLaunchParams?,

    @SerializedName("url")
    val url: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppsCatalogBaseAction) return false

        if (actionType != other.actionType) return false
        // Delegates to AppsCatalogBaseAppLaunchParams.equals, so two actions match only when their
        // appId and webviewUrl also match.
        if (appLaunchParams != other.appLaunchParams) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = actionType.hashCode()
        // Null fields add 0 to the 31-multiplier chain, keeping hashes consistent with equals.
        result = 31 * result + (appLaunchParams?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppsCatalogBaseAction(type=$actionType, appLaunchParams=$appLaunchParams, url=$url)"
    }
}
