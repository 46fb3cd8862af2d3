/*
 * Solid black ColorRectDrawable for ripple masks, reporting its opacity as PixelFormat.UNKNOWN.
 */
package widget

import android.graphics.Color
import android.graphics.PixelFormat

class RippleMask(cornerRadius: Int) : ColorRectDrawable(Color.BLACK, cornerRadius) {
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
