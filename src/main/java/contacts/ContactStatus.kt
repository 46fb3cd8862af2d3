/*
 * Gson maps the JSON strings "0" and "1" to NO and YES, and value holds the same number.
 */
package contacts

import com.google.gson.annotations.SerializedName

/**
 * The server's 0/1 flag.
 */
enum class ContactStatus(val value: Int) {
    @SerializedName("0")
    NO(0),

    @SerializedName("1")
    YES(1)
}
