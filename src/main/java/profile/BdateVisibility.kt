/*
 * Maps the server's numeric visibility to an enum. fromValue gives null for null or an unknown
 * number, and 2 gives HIDE_YEAR.
 */
package profile

/**
 * How much of the birth date a user shows ("bdate_visibility"): nothing, all of it, or day and
 * month only.
 */
enum class BdateVisibility(val value: Int) {
    HIDE(0),
    SHOW(1),
    HIDE_YEAR(2);

    companion object {
        fun fromValue(value: Int?): BdateVisibility? = values().firstOrNull { it.value == value }
    }
}
