/*
 * Gson enum of friendship states, serialized by the SerializedName strings "0" to "3" rather than
 * by the constant names.
 */
package friends.dto

import com.google.gson.annotations.SerializedName

enum class FriendStatus(private val code: Int) {
    @SerializedName("0") NOT_A_FRIEND(0),
    @SerializedName("1") OUTCOMING_REQUEST(1),
    @SerializedName("2") INCOMING_REQUEST(2),
    @SerializedName("3") IS_FRIEND(3);
}
