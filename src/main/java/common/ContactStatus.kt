package common

import com.google.gson.annotations.SerializedName

/**
 * A yes/no flag as the API sends it: 0 or 1.
 */
enum class ContactStatus(val value: Int) {
    @SerializedName("0")
    NO(0),

    @SerializedName("1")
    YES(1)
}
