/*
 * Re-exports appcompat's ButtonBarLayout styleable array and its allowStacking index from res.R.
 */
package dialogres

import res.R

/**
 * Styleable of ButtonBarLayout (the appcompat one).
 */
object StyleableIds {
    @JvmField
    val ButtonBarLayout: IntArray = R.styleable.ButtonBarLayout
    const val ButtonBarLayout_allowStacking = R.styleable.ButtonBarLayout_allowStacking
}
