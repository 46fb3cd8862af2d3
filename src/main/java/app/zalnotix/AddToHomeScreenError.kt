/*
 * Holds a failed add-to-home-screen reply, which Gson reads from the "type" and "data" JSON keys.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName
import error.ClientError

data class AddToHomeScreenError(
    @SerializedName("type")
    val type: String? = "VKWebAppAddToHomeScreenFailed",
    @SerializedName("data")
    val clientError: ClientError? = null
) : AdLoadCallback {
    /**
     * Prints under the label Error, so only the type value names the failed action.
     */
    override fun toString(): String = "Error(type=$type, clientError=$clientError)"
}
