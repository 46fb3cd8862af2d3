package app.resolver

import android.graphics.Color

// Expands short forms like "#RGB", "#RGBA", "RGB" or "RGBA" to "#RRGGBB" or "#RRGGBBAA"
private fun normalizeHexColor(color: String): String {
    var hex = color
    // A leading '#' is what this calls hasAlpha; it only shifts where the digits start.
    val hasAlpha = hex[0] == '#'

    val hasShortForm = (hasAlpha && (hex.length == 4 || hex.length == 5)) ||
            (!hasAlpha && (hex.length == 3 || hex.length == 4))

    if (hasShortForm) {
        val newColor = StringBuilder()
        val offset = if (hasAlpha) 1 else 0
        // Each digit is doubled, so "#F0A" becomes "#FF00AA" and "F0A8" becomes "#FF00AA88".
        for (i in offset until hex.length) {
            val value = hex[i]
            newColor.append(value).append(value)
        }
        hex = "#" + newColor.toString()
    }

    // Longer inputs are only uppercased; a long form without '#' is passed through as is.
    return hex.uppercase()
}

fun parseColor(color: String): Int {
    val normalizedColor = normalizeHexColor(color)
    return Color.parseColor(normalizedColor)
}
