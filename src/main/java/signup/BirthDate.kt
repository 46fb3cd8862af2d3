package signup

/**
 * A date of birth as the birthday screen takes it.
 */
data class BirthDate(val day: Int, val month: Int, val year: Int)
