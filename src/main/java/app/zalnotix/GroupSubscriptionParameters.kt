/*
 * Holds the parameters of a group subscription request in mutable fields that Gson maps by their
 * JSON names. Hand-written equals, hashCode and toString cover all five fields, like a data class
 * would.
 */
package app.zalnotix

import com.google.gson.annotations.SerializedName

class GroupSubscriptionParameters : TitledView {
    @SerializedName("group_id")
    var groupId: Long = 0
    @SerializedName("key")
    var key: String? = null
    @SerializedName("intents")
    var intents: List<String>? = null
    @SerializedName("subscribe_ids")
    var subscribeIds: List<Int>? = null
    @SerializedName("request_id")
    var requestId: String? = null

    /**
     * Two instances are equal only when all five fields match; the lists are compared element by
     * element, in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupSubscriptionParameters) return false

        if (groupId != other.groupId) return false
        if (key != other.key) return false
        if (intents != other.intents) return false
        if (subscribeIds != other.subscribeIds) return false
        if (requestId != other.requestId) return false

        return true
    }

    /**
     * Mixes the fields with a multiplier of 31 and counts null as 0, which keeps it consistent
     * with equals. A default instance hashes to 0, and groupId 1 alone gives 923521. Because the
     * fields are vars, changing one after the object is stored as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        var result = groupId.hashCode()
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + (intents?.hashCode() ?: 0)
        result = 31 * result + (subscribeIds?.hashCode() ?: 0)
        result = 31 * result + (requestId?.hashCode() ?: 0)
        return result
    }

    /**
     * Uses the label Parameters and prints the lists with their own toString.
     */
    override fun toString(): String {
        return "Parameters(groupId=$groupId, key=$key, intents=$intents, subscribeIds=$subscribeIds, requestId=$requestId)"
    }
}
