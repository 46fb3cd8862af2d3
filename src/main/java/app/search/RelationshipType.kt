package app.search

import android.content.Context
import res.R

/**
 * Relationship status of the people search, with its API id; none means not set.
 */
@Suppress("EnumEntryName")
enum class RelationshipType(val id: Int) {
    none(0),
    single(1),
    in_relationship(2),
    engaged(3),
    married(4),
    complicated(5),
    searching(6),
    in_love(7),
    civil_union(8);

    /** The status as shown, in its male or female wording. */
    fun getName(context: Context, male: Boolean): String =
        context.resources.getStringArray(if (male) R.array.relationship_names_m else R.array.relationship_names_f)[ordinal]
}
