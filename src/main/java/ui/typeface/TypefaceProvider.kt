/*
 * Declares the typefaces and the two text colours used for text. getTextColor picks the secondary
 * colour in a dark theme and the primary colour otherwise.
 */
package ui.typeface

import android.graphics.Typeface
import superapp.bridge.ThemeProvider

interface TypefaceProvider {
    fun getRegularTypeface(): Typeface
    fun getBoldTypeface(): Typeface
    fun getPrimaryColor(): Int
    fun getSecondaryColor(): Int
    fun getTextColor(superappUi: ThemeProvider): Int {
        return if (superappUi.isDarkTheme()) getSecondaryColor()
        else getPrimaryColor()
    }
}
