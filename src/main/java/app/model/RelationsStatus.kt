/*
 * Maps the server's numeric status to an enum and gives its localized name from string arrays.
 */
package app.model

import android.content.Context
import res.R

/**
 * The relationship status filter of a people search ("status"); NONE sends no filter.
 */
enum class RelationsStatus(val code: Int) {
    /**
     * The declaration order matters: getName indexes the name arrays by ordinal, so NONE reads
     * element 0 and CIVIL_UNION reads element 8.
     */
    NONE(0),
    SINGLE(1),
    IN_RELATIONSHIP(2),
    ENGAGED(3),
    MARRIED(4),
    COMPLICATED(5),
    ACTIVELY_SEARCHING(6),
    IN_LOVE(7),
    CIVIL_UNION(8);

    /** The status as shown, in its male or female wording. */
    fun getName(context: Context, male: Boolean): String =
        context.resources.getStringArray(if (male) R.array.relationship_names_m else R.array.relationship_names_f)[ordinal]

    companion object {
        /** An unknown code is NONE. */
        fun from(code: Int): RelationsStatus = values().firstOrNull { it.code == code } ?: NONE
    }
}
