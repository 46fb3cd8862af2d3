/*
 * Joins the elements into one string, separated by delimiter and optionally mapped first; an empty
 * collection gives "".
 */
package app.ui.util

fun <E> Collection<E>.join(
    delimiter: String,
    mapping: ((E) -> Any?)? = null
): String {
    return when {
        this.isEmpty() -> ""
        else -> {
            val stringBuilder = StringBuilder()
            stringBuilder.setLength(0)
            this.forEach {
                // A null mapping result falls back to the element itself.
                val value = mapping?.invoke(it) ?: it
                when (value) {
                    is Int -> stringBuilder.append(value)
                    is Long -> stringBuilder.append(value)
                    else -> stringBuilder.append(value)
                }
                stringBuilder.append(delimiter)
            }
            // Drops the trailing delimiter: [1, 2] with ", " builds "1, 2, " and becomes "1, 2".
            stringBuilder.setLength(stringBuilder.length - delimiter.length)
            stringBuilder.toString()
        }
    }
}
