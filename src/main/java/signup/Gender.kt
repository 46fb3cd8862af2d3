/*
 * value holds the lowercase string that is used instead of the enum name.
 */
package signup

/**
 * The gender given at sign-up, as the server names it ([value]).
 */
enum class Gender(val value: String) {
    UNDEFINED("undefined"),
    FEMALE("female"),
    MALE("male")
}
