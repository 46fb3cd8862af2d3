/*
 * Cuts rounded corners out of whatever a view has drawn on a canvas. Each corner is a small closed
 * path made of the corner point, two edge segments and a quarter arc, and draw fills these paths
 * with a CLEAR-mode paint. The owner must call updatePaths on size changes, with the new and old
 * sizes, before draw has anything to cut. Until then the top-right and bottom paths are null and
 * draw paints nothing for them. corners selects which pairs are cut, and only TOP is selected by
 * default.
 */
package bottomsheet

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import device.dp

/**
 * Side length of the square box that each corner arc is drawn in.
 */
private val cornerRadius = 20.dp.toFloat()

class CornerPathDrawer(
    private val width: () -> Int,
    private val height: () -> Int
) {

    enum class Corner { TOP, BOTTOM }

    var corners: Set<Corner> = setOf(Corner.TOP)

    private val paint = Paint().also {
        it.isAntiAlias = true
        // CLEAR mode makes the covered pixels transparent, so the paths remove the corners instead
        // of painting over them.
        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        it.color = 0
    }

    // The top-left corner does not depend on size, so it is built once, on first use.
    private val topLeftPath by lazy { getLeftCornerPath() }

    private var topRightPath: Path? = null
    private var bottomLeftPath: Path? = null
    private var bottomRightPath: Path? = null

    private fun getLeftCornerPath() = Path().apply {
        moveTo(0f, 0f)
        lineTo(0f, cornerRadius)
        addArc(RectF(0f, 0f, cornerRadius, cornerRadius), 180f, 90f)
        lineTo(0f, 0f)
    }

    fun draw(canvas: Canvas?) {
        // The top corners are drawn only once topRightPath exists, which requires updatePaths to
        // have seen a width change.
        if (Corner.TOP in corners && topRightPath != null) {
            canvas?.drawPath(topLeftPath, paint)
            canvas?.drawPath(topRightPath as Path, paint)
        }
        if (Corner.BOTTOM in corners && bottomLeftPath != null && bottomRightPath != null) {
            canvas?.drawPath(bottomLeftPath as Path, paint)
            canvas?.drawPath(bottomRightPath as Path, paint)
        }
    }

    fun updatePaths(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        // A zero width or height skips the update and keeps any paths built earlier.
        if (newWidth == 0 || newHeight == 0) return

        // Top right
        if (newWidth != oldWidth) {
            // Only a width change moves the top-right corner, and the geometry reads width() from
            // the owner rather than newWidth.
            topRightPath = Path().apply {
                moveTo(width().toFloat(), 0f)
                lineTo(width() - cornerRadius, 0f)
                addArc(
                    RectF(width() - cornerRadius, 0f, width().toFloat(), cornerRadius),
                    270f,
                    90f
                )
                lineTo(width().toFloat(), 0f)
            }
        }

        // Bottom left
        if (newHeight != oldHeight) {
            // The bottom-left corner depends only on the height.
            bottomLeftPath = Path().apply {
                moveTo(0f, height().toFloat())
                lineTo(cornerRadius, height().toFloat())
                addArc(RectF(0f, height() - cornerRadius, cornerRadius, height().toFloat()), 90f, 90f)
                lineTo(0f, height().toFloat())
            }
        }

        // Bottom right
        if (newWidth != oldWidth || newHeight != oldHeight) {
            // Depends on both sizes: a resize from 300×200 to 300×250 rebuilds bottom-left and
            // bottom-right but keeps topRightPath.
            bottomRightPath = Path().apply {
                moveTo(width().toFloat(), height().toFloat())
                lineTo(width().toFloat(), height() - cornerRadius)
                addArc(
                    RectF(
                        width() - cornerRadius,
                        height() - cornerRadius,
                        width().toFloat(),
                        height().toFloat()
                    ),
                    0f,
                    90f
                )
                lineTo(width().toFloat(), height().toFloat())
            }
        }
    }

}
