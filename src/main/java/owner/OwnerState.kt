/*
 * Gson-mapped owner page data: every property is nullable with a null default, so a key missing
 * from the JSON leaves that property null rather than failing.
 */
package owner

import com.google.gson.annotations.SerializedName

/**
 * State of an owner's page, with its photos and description.
 */
data class OwnerState(
    @SerializedName("state")
    val state: State? = null,

    @SerializedName("photos")
    val photos: OwnerStatePhotos? = null,

    @SerializedName("description")
    val description: String? = null
) {
    /**
     * Gson maps the serialized values "1" to "5" onto these constants through SerializedName,
     * while code repeats the same number for use from Kotlin, e.g. "2" becomes ADULT with code 2.
     */
    enum class State(val code: Int) {
        @SerializedName("1")
        BANNED(1),

        @SerializedName("2")
        ADULT(2),

        @SerializedName("3")
        HIDDEN(3),

        @SerializedName("4")
        DELETED(4),

        @SerializedName("5")
        BLACKLISTED(5),
    }
}
