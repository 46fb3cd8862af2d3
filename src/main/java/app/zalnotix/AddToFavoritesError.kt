/*
 * Holds a failed add-to-favorites reply, which Gson reads from the "type" and "data" JSON keys.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName
import error.ClientError

data class AddToFavoritesError(
    @SerializedName("type")
    val type: String? = "VKWebAppAddToFavoritesFailed",
    @SerializedName("data")
    val clientError: ClientError? = null
) : AdLoadCallback {
    /**
     * Uses the shared label Error, so the printed type is what tells this failure apart from the
     * others.
     */
    override fun toString(): String = "Error(type=$type, clientError=$clientError)"
}
