/*
 * A one-constant enum that Gson reads and writes as "app_and_action".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class AppAndActionType(private val value: String) {
    @SerializedName("app_and_action")
    APP_AND_ACTION("app_and_action")
}
