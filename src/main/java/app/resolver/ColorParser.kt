package app.resolver

import android.graphics.Color

// Expands short forms like "#RGB", "#RGBA", "RGB" or "RGBA" to "#RRGGBB" or "#AARRGGBB"
private fun normalizeHexColor(color: String): String {
    var hex = color
    // A leading '#' is what this calls hasAlpha; it only shifts where the digits start.
    val hasAlpha = hex[0] == '#'

    val hasShortForm = (hasAlpha && (hex.length == 4 || hex.length == 5)) ||
            (!hasAlpha && (hex.length == 3 || hex.length == 4))

    if (hasShortForm) {
        val newColor = StringBuilder()
        val offset = if (hasAlpha) 1 else 0
        // Each digit is doubled, so "#F0A" becomes "#FF00AA" and "F0A8" becomes "#88FF00AA".
        for (i in offset until hex.length) {
            val value = hex[i]
            newColor.append(value).append(value)
        }
        if (newColor.length == 8) {
            val alpha = newColor.substring(6)
            newColor.setLength(6)
            newColor.insert(0, alpha)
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
