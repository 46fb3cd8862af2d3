/*
 * Holds a failed reply to a request to allow messages from a group, which Gson reads from the
 * "type" and "data" keys.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName
import error.ClientError

data class AllowMessagesFromGroupError(
    @SerializedName("type")
    val type: String? = "VKWebAppAllowMessagesFromGroupFailed",
    @SerializedName("data")
    val clientError: ClientError? = null
) : AdLoadCallback {
    /**
     * Prints under the label Error; clientError is shown through its own toString.
     */
    override fun toString(): String = "Error(type=$type, clientError=$clientError)"
}
