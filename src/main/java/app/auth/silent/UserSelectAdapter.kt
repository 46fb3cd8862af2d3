/*
 * Shows a list of accounts to pick from and tracks one selected position. A click moves the
 * selection and reports the new position to clickListener. Selection changes are sent as a
 * SelectionChanged payload, so only the highlight is redrawn and not the whole row. The highlight
 * appears only when there are at least two users, and toggleSelfOnly adds or removes a single
 * placeholder entry so the list is not left empty.
 */
package app.auth.silent

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.auth.ShadowIconFactory
import com.vk.auth.ui.AuthExchangeUserControlView
import com.vk.dto.common.id.UserId
import app.ext.hide
import app.ext.show
import res.R
import jalsavel.AuthInfoItem

class UserSelectAdapter(
    private val borderColor: Int,
    private val clickListener: (selectionPosition: Int) -> Unit
) : RecyclerView.Adapter<UserSelectAdapter.UserViewHolder>() {

    /**
     * Starts at 0 and is not reset by setUsers, so it can point past a shorter list; selectedUser
     * then returns null.
     */
    private var selectedPosition: Int = 0
    private val users = ArrayList<JalsaVelUiInfo>()

    val selectedUser: JalsaVelUiInfo?
        get() = users.getOrNull(selectedPosition)

    companion object {
        // Stand-in entry shown while there are no real users
        private val PLACEHOLDER_USER =
            JalsaVelUiInfo(AuthInfoItem(UserId.DEFAULT, "", "", 0, "fake", avatar50 = null, null, null, "fake", null, null), null, 0, null)
    }

    class UserViewHolder(parent: ViewGroup, private val borderColor: Int, onPositionClick: (position: Int) -> Unit) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_select_item, parent, false)) {

        /**
         * Set up once per holder; clipping is turned off so the control's drawing is not cut off
         * at its children's bounds.
         */
        private val controlView = itemView.findViewById<AuthExchangeUserControlView>(R.id.control_view).apply {
            setBorderSelectionColor(borderColor)
            selectedIcon.imageTintList = null
            selectedIcon.background = null
            selectedIcon.scaleType = ImageView.ScaleType.CENTER
            setClipChildren(false)
            setClipToPadding(false)
            setSelectedIconBorderEnabled(false)
        }

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION for a holder being removed, and that value is
                // passed on as well.
                onPositionClick(adapterPosition)
            }
        }

        fun bind(user: JalsaVelUiInfo, isSelected: Boolean) {
            controlView.setDisplayName(user.displayName)
            setSelected(isSelected)

            // A user colour of 0 means none is set: 0 falls back to the adapter's borderColor, and
            // any other value is used as given.
            val selectionBorderColor = if (user.borderSelectionColor == 0) borderColor else user.borderSelectionColor

            controlView.setBorderSelectionColor(selectionBorderColor)

            // With a bottom icon, the selected icon shows it with a shadow added; without one it
            // is hidden, so a recycled holder drops the previous user's icon.
            user.bottomIcon?.let { bottomIcon ->
                controlView.selectedIcon.setImageBitmap(ShadowIconFactory.addShadow(itemView.context, bottomIcon))
                controlView.selectedIcon.show()
            } ?: controlView.selectedIcon.hide()
        }

        fun setSelected(isSelected: Boolean) {
            controlView.setSelectionVisible(isSelected)
        }
    }

    sealed class SelectionPayload {
        object SelectionChanged : SelectionPayload()
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
            UserViewHolder(parent, borderColor) {
                setSelectedPosition(it)
                // The listener gets the stored position, which is the value just set.
                clickListener(selectedPosition)
            }

    fun setSelectedPosition(newPosition: Int) {
        val oldPosition = selectedPosition
        // The old row is not notified when no old position is stored.
        if (oldPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldPosition, SelectionPayload.SelectionChanged)
        }

        selectedPosition = newPosition
        notifyItemChanged(newPosition, SelectionPayload.SelectionChanged)
    }

    fun toggleSelfOnly(on: Boolean) {
        if (on) {
            if (users.isEmpty()) {
                setUsers(listOf(PLACEHOLDER_USER))
            }
        } else {
            // Identity check against the shared placeholder, so a list of real users is never
            // cleared here.
            if (users.getOrNull(0) === PLACEHOLDER_USER) {
                setUsers(emptyList())
            }
        }
    }

    fun setUsers(users: List<JalsaVelUiInfo>) {
        this.users.clear()
        this.users += users
        // Full rebind, as the whole list is replaced.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        // A single entry, the placeholder included, is never shown as selected: with one user at
        // position 0, size 1 fails the check.
        val isSelected = position == selectedPosition && users.size > 1
        holder.bind(user, isSelected)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked; anything else, including no payload, falls back to
        // the full bind.
        when (payloads.getOrNull(0)) {
            is SelectionPayload.SelectionChanged -> {
                val isSelected = position == selectedPosition && users.size > 1
                holder.setSelected(isSelected)
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }
}
