/*
 * Single-method listener for a sheet button click, usable as a lambda.
 */
package listeners

/**
 * Click on a sheet's button; [which] is the DialogInterface button constant.
 */
fun interface StateBinder {
    fun onClick(which: Int)
}
