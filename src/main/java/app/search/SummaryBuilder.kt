/*
 * Collects parts in the order added; parts "a" and "b" print "a, b", and no parts print an empty
 * string.
 */
package app.search

/**
 * Joins the parts of a search summary with commas.
 */
class SummaryBuilder {
    private val parts = ArrayList<String>()

    fun add(part: String) {
        parts.add(part)
    }

    override fun toString(): String = parts.joinToString(", ")
}
