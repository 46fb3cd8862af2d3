/*
 * Mutable name and title pair with equality written by hand to compare both values.
 */
package auth

class SubAppInfoItem {
    lateinit var name: String
    lateinit var title: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubAppInfoItem) return false
        if (name != other.name) return false
        if (title != other.title) return false
        return true
    }

    /**
     * Combines both fields the same way equals compares them, so equal items hash alike; all three
     * overrides throw if either field is still unset.
     */
    override fun hashCode(): Int {
        return name.hashCode() * 31 + title.hashCode()
    }

    override fun toString() = "VkAuthSubAppInfoItem(name=$name, title=$title)"

    companion object
}
