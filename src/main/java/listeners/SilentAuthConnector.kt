/*
 * Single-method listener that receives the shown sheet, usable as a lambda.
 */
package listeners

import app.bottomsheet.BottomSheet

/**
 * A sheet has been shown.
 */
fun interface SilentAuthConnector {
    fun onShow(sheet: BottomSheet)
}
