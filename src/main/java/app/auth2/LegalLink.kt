package app.auth2

/**
 * One legal document of the agreement text: its page, its name in a list and its name inside a
 * sentence.
 */
data class LegalLink(
    val url: String,
    val itemText: String,
    val inlineText: String
)
