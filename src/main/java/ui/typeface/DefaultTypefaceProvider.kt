/*
 * Supplies the platform's default regular and bold typefaces and the primary and secondary text
 * colours from TextColorIds. The class is open, so a subclass can override any of these.
 */
package ui.typeface

import android.graphics.Typeface
import app.resources.TextColorIds

open class DefaultTypefaceProvider : TypefaceProvider {
    override fun getRegularTypeface(): Typeface {
        return Typeface.DEFAULT
    }

    override fun getBoldTypeface(): Typeface {
        return Typeface.DEFAULT_BOLD
    }

    override fun getPrimaryColor(): Int {
        return TextColorIds.primaryColor
    }

    override fun getSecondaryColor(): Int {
        return TextColorIds.secondaryColor
    }
}
