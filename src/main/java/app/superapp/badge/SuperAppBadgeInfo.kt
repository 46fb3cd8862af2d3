/*
 * Holds the badge flags for a super-app entry, which Gson maps from snake_case JSON keys through
 * SerializedName. Every field is nullable and defaults to null, so keys missing from the JSON
 * leave their fields null. Equality, hashing and toString cover all five fields.
 */
package app.superapp.badge

import com.google.gson.annotations.SerializedName

class SuperAppBadgeInfo(
    @SerializedName("promo") private val promo: String? = null,
    @SerializedName("is_new") private val isNew: Boolean? = null,
    @SerializedName("has_dot") private val hasDot: Boolean? = null,
    @SerializedName("counter") private val counter: Int? = null,
    @SerializedName("is_favourite") private val isFavourite: Boolean? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuperAppBadgeInfo) return false

        // The fields are compared with ==, so null equals null, while a null flag differs from
        // false.
        if (promo != other.promo) return false
        if (isNew != other.isNew) return false
        if (hasDot != other.hasDot) return false
        if (counter != other.counter) return false
        if (isFavourite != other.isFavourite) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 to the hash, which stays consistent with equals treating two nulls
        // as equal.
        var result = promo?.hashCode() ?: 0
        result = 31 * result + (isNew?.hashCode() ?: 0)
        result = 31 * result + (hasDot?.hashCode() ?: 0)
        result = 31 * result + (counter?.hashCode() ?: 0)
        result = 31 * result + (isFavourite?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SuperAppBadgeInfo(promo=$promo, isNew=$isNew, hasDot=$hasDot, counter=$counter, isFavourite=$isFavourite)"
    }
}
