/*
 * Holds a failed add-to-community reply, which Gson reads from the "type" and "data" JSON keys.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName
import error.ClientError

data class AddToCommunityError(
    @SerializedName("type")
    val type: String? = "VKWebAppAddToCommunityFailed",
    @SerializedName("data")
    val clientError: ClientError? = null
) : AdLoadCallback {
    /**
     * Prints under the label Error instead of the class name.
     */
    override fun toString(): String = "Error(type=$type, clientError=$clientError)"
}
