/*
 * Samples the curve at 64 evenly spaced angles and joins the points with straight lines into one
 * closed path.
 */
package shape

import android.graphics.Path
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin

/**
 * A squircle: the superellipse |x|^n + |y|^n = r^n, with n the curvature (2 is a circle, larger
 * values come closer to a square).
 */
object Squircle {

    private const val STEPS = 64

    /** Adds the closed shape of radius [radius] to [path], inside the square (0, 0)-(2r, 2r). */
    fun buildPath(path: Path, radius: Int, curvature: Double) {
        val r = radius.toDouble()
        val exponent = 2.0 / curvature
        for (i in 0 until STEPS) {
            val t = 2 * Math.PI * i / STEPS
            val c = cos(t)
            val s = sin(t)
            // Raising |cos t| to 2/n puts the point on the curve. n = 2 gives exponent 1, a
            // circle; n = 4 gives 0.5, so at t = 45° x is about r(1 + 0.84).
            val x = (r + r * sign(c) * abs(c).pow(exponent)).toFloat()
            val y = (r + r * sign(s) * abs(s).pow(exponent)).toFloat()
            // i = 0 starts at (2r, r), the middle of the right edge.
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }
}
