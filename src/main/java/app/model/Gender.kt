/*
 * Maps the server's numeric sex code to an enum, with UNDEFINED as the fallback for unknown,
 * missing or non-numeric input.
 */
package app.model

/**
 * A user's sex as the server codes it ("sex": 0 unknown, 1 female, 2 male); value is the
 * lowercase name kept in saved sign-up data.
 */
enum class Gender(val code: Int, val value: String) {
    UNDEFINED(0, "undefined"),
    FEMALE(1, "female"),
    MALE(2, "male");

    /**
     * A code such as 3 is unknown and becomes UNDEFINED, while "2" as text gives MALE.
     */
    companion object {
        /** An unknown code is UNDEFINED. */
        fun from(code: Int): Gender = values().firstOrNull { it.code == code } ?: UNDEFINED

        /** The server's "sex" as text ("1", "2", ...); anything else is UNDEFINED. */
        fun fromString(value: String?): Gender = from(value?.toIntOrNull() ?: 0)
    }
}
