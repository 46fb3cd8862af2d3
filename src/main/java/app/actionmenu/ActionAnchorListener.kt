/*
 * Callback that hands an action and its on-screen rectangle onward.
 */
package app.actionmenu

import android.graphics.Rect

internal fun interface ActionAnchorListener {

    fun onActionAnchored(action: ActionType, position: Rect)
}
