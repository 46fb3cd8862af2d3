/*
 * Renders the menu's horizontal strip as a row that holds a nested horizontal RecyclerView. The
 * outer holder creates one adapter and wires it up once in init, and bind hands it a new action
 * list only when the list differs. The adapter creates one child holder per action. Each child
 * keeps its bound action so that a tap forwards it to ActionMenuListener.onHorizontalActionClick.
 */
package app.actionmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.view.TextViewEllipsizeEnd
import ext.setClickListener
import app.ext.getThemeColor
import superapp.bridge.ServiceLocator
import res.ColorIds
import res.LayoutIds
import res.ViewIds
import device.dpf
import widget.RippleDrawables

internal class HorizontalActionsViewHolder(
    listener: ActionMenuListener,
    inflater: LayoutInflater,
    parent: ViewGroup,
    horizontalActionsOnboarding: HorizontalActionsOnboarding
) : RecyclerView.ViewHolder(
    inflater.inflate(LayoutIds.HORIZONTAL_ACTIONS, parent, false)
) {

    companion object

    private val adapter = HorizontalActionsAdapter(listener, horizontalActionsOnboarding)

    init {
        val recycler = itemView.findViewById<RecyclerView>(ViewIds.RECYCLER)
        ServiceLocator.checkMainThread()
        recycler.layoutManager = LinearLayoutManager(
            parent.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recycler.adapter = adapter
        ServiceLocator.checkMainThread()
    }

    fun bind(item: OnboardingItem.HorizontalActions) {
        // List equality compares elements, so rebinding an equal action list skips the full
        // notifyDataSetChanged redraw.
        if (item.actions != adapter.actions) {
            adapter.actions = item.actions
            adapter.notifyDataSetChanged()
        }
    }

    class HorizontalActionsAdapter(
        private val listener: ActionMenuListener,
        private val horizontalActionsOnboarding: HorizontalActionsOnboarding
    ) : RecyclerView.Adapter<HorizontalActionViewHolder>() {

        /**
         * Empty until the first bind, so the strip shows no buttons before that.
         */
        var actions: List<HorizontalAction> = listOf()

        override fun onBindViewHolder(holder: HorizontalActionViewHolder, position: Int) {
            holder.bind(actions[position])
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HorizontalActionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return HorizontalActionViewHolder(listener, inflater, parent, horizontalActionsOnboarding)
        }

        override fun getItemCount(): Int = actions.size
    }

    class HorizontalActionViewHolder(
        private val listener: ActionMenuListener,
        inflater: LayoutInflater,
        parent: ViewGroup,
        private val horizontalActionsOnboarding: HorizontalActionsOnboarding
    ) : RecyclerView.ViewHolder(
        inflater.inflate(LayoutIds.HORIZONTAL_ACTION, parent, false)
    ) {
        /**
         * Null before the first bind, so an early tap does nothing.
         */
        private var action: HorizontalAction? = null
        private val textView = itemView.findViewById<TextViewEllipsizeEnd>(ViewIds.TITLE)
        private val iconView = itemView.findViewById<ImageView>(ViewIds.ICON)

        init {
            itemView.setClickListener {
                action?.let(listener::onHorizontalActionClick)
            }
            // Gives each button a ripple background with 8 dp corners.
            itemView.background = RippleDrawables.createRipple(itemView.context, 0, cornerRadius = 8f.dpf())
        }

        /**
         * Holders are reused, so bind overwrites the action along with the text and icon; the icon
         * is tinted with the theme's ICON color on every bind.
         */
        fun bind(action: HorizontalAction) {
            this.action = action
            textView.setEllipsizedText(itemView.context.getString(action.titleRes), null, false)

            iconView.setImageResource(action.iconRes)
            ServiceLocator.checkMainThread()

            ServiceLocator.checkMainThread()
            iconView.setColorFilter(itemView.context.getThemeColor(ColorIds.ICON))
            ServiceLocator.checkMainThread()
        }
    }
}
