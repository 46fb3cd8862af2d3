package app.ext

import java.util.Locale

fun CharSequence?.isNotNullOrEmpty(): Boolean {
    return !(this == null || this.isEmpty())
}


fun String.ellipsize(): String {
    // Appends the ellipsis character without shortening the string.
    return "$this\u2026"
}

@Suppress("NOTHING_TO_INLINE")
inline fun String?.nullIfEmpty(): String? {
    return if (isNullOrEmpty()) null else this
}

/**
The first letter of this [String] is transformed into upper case.
It is unchanged for empty strings
 */
@Suppress("NOTHING_TO_INLINE") inline fun String.capitalize(): String {
    // Uses the default locale, so the result can vary by device language.
    return if (isNotNullOrEmpty()) substring(0, 1).uppercase(Locale.getDefault()) + substring(1) else this
}
