/*
 * Shows one action-menu row with a tinted icon and title, and forwards row clicks to the menu
 * listener along with the bound action. When the bound item asks for a hint and its action is
 * ADD_TO_PROFILE, the holder schedules a delayed measurement of the icon's on-screen bounds and
 * hands them to the anchor listener.
 */
package app.actionmenu

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import device.dp
import superapp.bridge.ServiceLocator
import app.ext.getThemeColor
import ext.postWithDelay
import ext.setClickListener
import res.LayoutIds
import res.ViewIds
import widget.RippleDrawables

internal class ActionItemHolder(
    private val listener: ActionMenuListener,
    private val onboarding: ActionAnchorListener,
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(LayoutIds.actionItem, parent, false)) {

    /**
     * Null until the first bind, and the click handler skips the callback while it is null.
     */
    private var action: ActionType? = null

    /**
     * Set once the hint is scheduled and never cleared, so each holder anchors the hint at most
     * once, even when it is rebound.
     */
    private var pending: Boolean = false

    private val titleView: TextView = itemView.findViewById(ViewIds.title)

    private val iconView: ImageView = itemView.findViewById(ViewIds.icon)

    init {
        itemView.setClickListener { v ->
            action?.also(listener::onActionMenuItemClick)
        }
        itemView.background = RippleDrawables.createRipple(
            itemView.context,
            0,
            cornerRadius = 8f.dp,
        )
        ServiceLocator.core()
    }

    fun bind(data: OnboardingItem.OtherActions) {
        val action = data.action
        val resRes = action.iconRes
        if (data.showHint && action == ActionType.ADD_TO_PROFILE) {
            itemView.postWithDelay {
                if (!pending) {
                    pending = true
                    // Waits a further 400 ms after the first post before measuring the icon.
                    itemView.postDelayed({
                        anchorOnboarding(iconView, action)
                    }, 400L)
                }
            }
        }
        this.action = action
        titleView.setText(action.titleRes)
        iconView.setImageResource(resRes)
        iconView.setColorFilter(itemView.context.getThemeColor(action.tintAttr))
    }

    private fun anchorOnboarding(v: View, action: ActionType) {
        val pos = Rect()
        // Fills pos with the visible part of the icon in global screen coordinates.
        v.getGlobalVisibleRect(pos)
        onboarding.onActionAnchored(action, pos)
    }

    companion object
}
