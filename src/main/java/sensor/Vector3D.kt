/*
 * Immutable three-float vector; toArray gives x, y, z in that order.
 */
package sensor

import kotlin.math.pow
import kotlin.math.sqrt

data class Vector3D(val x: Float, val y: Float, val z: Float) {

    private val length: Float = sqrt(x.pow(2) + y.pow(2) + z.pow(2))

    fun toArray(): FloatArray = floatArrayOf(x, y, z)
}
