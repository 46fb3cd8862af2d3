/*
 * Header row of the action menu that loads a remote icon into a view swapped in for a placeholder,
 * shows a title, and shows a chevron only when the bound header can show more. Clicks reach
 * onAboutClick only while the last bound header allowed it, because the click handler reads the
 * expanded flag that bind sets.
 */
package app.actionmenu

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.VKPlaceholderView
import device.dp
import superapp.bridge.ServiceLocator
import ext.setClickListener
import app.image.ImageLoader
import res.LayoutIds
import res.ViewIds
import widget.RippleDrawables

internal class ExpandableHeaderHolder(
    menuClickListener: ActionMenuListener,
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(LayoutIds.headerItem, parent, false)) {

    private val textView = itemView.findViewById<TextView>(ViewIds.headerTitle)

    private val chevronView = itemView.findViewById<TextView>(ViewIds.chevron)

    /**
     * Swaps the layout's placeholder for the view built by the image factory and keeps the request
     * so that bind can load into it.
     */
    private val imageHolder = itemView.findViewById<VKPlaceholderView>(ViewIds.iconPlaceholder).run {
        ServiceLocator.core()
        val imageRequest = ServiceLocator.imageViewFactory()
            .create(context)
        replaceWith(imageRequest.view)
        imageRequest
    }

    /**
     * Mirrors canShowMore of the last bound header and is false before any bind, so clicks before
     * then do nothing.
     */
    private var expanded = false

    init {
        itemView.setClickListener {
            if (expanded) {
                menuClickListener.onAboutClick()
            }
        }
        itemView.background = RippleDrawables.createRipple(
            itemView.context,
            0,
            cornerRadius = 8f.dp,
        )
        ServiceLocator.core()
    }

    fun bind(item: OnboardingItem.Header) {

        expanded = item.canShowMore
        ServiceLocator.core()
        imageHolder.load(item.iconUrl, ImageLoader.ImageParams(cornerRadiusF = 10f))
        textView.text = item.title

        // The shown case also makes the row clickable with the theme's selectableItemBackground,
        // replacing the rounded ripple set in init.
        if (item.canShowMore) {
            chevronView.visibility = View.VISIBLE
            // If show chevron, restore the ripple effect.
            val outValue = TypedValue()
            itemView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            itemView.setBackgroundResource(outValue.resourceId)
            itemView.isClickable = true
        } else {
            chevronView.visibility = View.GONE
        }
    }
}
