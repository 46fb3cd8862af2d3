/*
 * Gson enum of profile filter codes whose serialized names match value, so either gives the same
 * wire string.
 */
package friends.dto

import com.google.gson.annotations.SerializedName

enum class ProfileFilter(val value: String) {
    @SerializedName("adult") ADULT("adult"),
    @SerializedName("no_access") NO_ACCESS("no_access"),
    @SerializedName("blacklists") BLACKLISTS("blacklists");
}
