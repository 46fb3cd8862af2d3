/*
 * Masks secrets in log text by running the rules over the input in the order they were added, each
 * rule seeing the previous rule's output. Null input gives an empty string. A shared default
 * instance masks sign and access_token values.
 */
package app.sanitizer

class LogSanitizer {

    private val rules = mutableListOf<StripRule>()

    fun sanitize(input: String?): String {
        var strippedInput = input
        for (rule in rules) {
            strippedInput = strippedInput?.replace(rule.regex, rule.replacement)
        }
        return strippedInput.orEmpty()
    }

    fun addRule(regex: Regex, replacement: String): LogSanitizer {
        // Escaping makes $ and backslash literal, so group references in the replacement are never
        // expanded.
        val strippedReplacement = Regex.escapeReplacement(replacement)
        rules += StripRule(regex, strippedReplacement)
        return this
    }

    private data class StripRule(
        val regex: Regex,
        val replacement: String,
    )

    companion object {
        private val DEFAULT = LogSanitizer()
            .addRule(Regex("sign=[0-9a-zA-Z\\-_]*"), "[sign]")
            .addRule(Regex("access_token=[0-9a-z]*"), "[access_token]")
            .addRule(Regex("\"access_token\":\"[0-9a-z]*\""), "[access_token]")

        @JvmStatic
        val default get() = DEFAULT
    }
}
