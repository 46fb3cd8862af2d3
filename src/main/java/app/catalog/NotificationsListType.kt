/*
 * A one-constant enum that Gson reads and writes as "notifications_list".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class NotificationsListType(private val value: String) {
    @SerializedName("notifications_list")
    NOTIFICATIONS_LIST("notifications_list")
}
