/*
 * A one-constant enum that Gson reads and writes as "single_app".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class SingleAppType(private val value: String) {
    @SerializedName("single_app")
    SINGLE_APP("single_app")
}
