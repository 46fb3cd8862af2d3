package ui.typeface

import android.graphics.Typeface
import superapp.bridge.SuperappUi

interface TypefaceProvider {
    fun getRegularTypeface(): Typeface
    fun getBoldTypeface(): Typeface
    fun getPrimaryColor(): Int
    fun getSecondaryColor(): Int
    /**
     * Dark theme uses the secondary color; every other theme uses the primary color.
     */
    fun getTextColor(superappUi: SuperappUi): Int {
        return if (superappUi.isDarkTheme()) getSecondaryColor()
        else getPrimaryColor()
    }
}
