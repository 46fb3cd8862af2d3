/*
 * Describes one game entry of the catalog: game id (JSON key "id"), optional webview url and uid,
 * compared and hashed by all three.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

class AppsDaldenixCatalogGame(
    @SerializedName("id")
    val gameId: Int,

    @SerializedName("webview_url")
    val webviewUrl: String?,

    @SerializedName("uid")
    val uid: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AppsDaldenixCatalogGame) return false

        if (gameId != other.gameId) return false
        // Nullable strings compare with ==, so two nulls count as equal.
        if (webviewUrl != other.webviewUrl) return false
        if (uid != other.uid) return false

        return true
    }

    override fun hashCode(): Int {
        // e.g. gameId 7 with both strings null gives (31*7+0)*31+0 = 6727.
        var result = gameId
        result = 31 * result + (webviewUrl?.hashCode() ?: 0)
        result = 31 * result + (uid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppsDaldenixCatalogGame(id=$gameId, webviewUrl=$webviewUrl, uid=$uid)"
    }
}
