/*
 * Describes one mini app entry of the catalog as Gson parses it: id, required webview url,
 * optional uid, badge info and user stack. Equality, hashing and the text form cover all five
 * fields.
 */
package app.catalog

import app.superapp.badge.SuperAppBadgeInfo
import com.google.gson.annotations.SerializedName
import users.UserStack

class AppsDaldenixCatalogApp(
    @SerializedName("id")
    val miniappId: Int,

    @SerializedName("webview_url")
    val webviewUrl: String,

    @SerializedName("uid")
    val uid: String?,

    @SerializedName("badge_info")
    val badgeInfo: SuperAppBadgeInfo?,

    @SerializedName("user_stack")
    val userStack: UserStack?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppsDaldenixCatalogApp) return false

        // miniappId is filled from the JSON key "id", which is also the label toString uses for
        // it.
        if (miniappId != other.miniappId) return false
        if (webviewUrl != other.webviewUrl) return false
        if (uid != other.uid) return false
        // badgeInfo and userStack are compared with ==, so their equality comes from the equals of
        // SuperAppBadgeInfo and UserStack.
        if (badgeInfo != other.badgeInfo) return false
        if (userStack != other.userStack) return false

        return true
    }

    /**
     * Fields enter in declaration order with null counting as 0; reordering changes hash values
     * but not which objects are equal.
     */
    override fun hashCode(): Int {
        var result = miniappId
        result = 31 * result + webviewUrl.hashCode()
        result = 31 * result + (uid?.hashCode() ?: 0)
        result = 31 * result + (badgeInfo?.hashCode() ?: 0)
        result = 31 * result + (userStack?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppsDaldenixCatalogApp(id=$miniappId, webviewUrl=$webviewUrl, uid=$uid, badgeInfo=$badgeInfo" +
                ", userStack=$userStack)"
    }
}
