/*
 * Shows saved accounts as RecyclerView rows and reports taps through two callbacks that receive
 * the whole list and the tapped row's index. The adapter keeps its own copy of the users, the
 * selected index and two flags, disabled and delete mode, which every bind reads, so changing a
 * flag rebinds all rows. Holders keep only their bound user and forward clicks to lambdas built in
 * onCreateViewHolder.
 */
package accountchooser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.ui.AuthExchangeUserControlView
import resources.ResIds
import resources.ResLayouts

class ExchangeUserAdapter(
    private val selectListener: (users: List<ExchangeUser>, index: Int) -> Unit,
    private val deleteListener: (users: List<ExchangeUser>, index: Int) -> Unit,
    private val iconsEnabled: Boolean
) : RecyclerView.Adapter<ExchangeUserAdapter.ExchangeUserViewHolder>() {

    private var disabled: Boolean = false
    private var deleteMode: Boolean = false
    private val users = arrayListOf<ExchangeUser>()

    /**
     * -1 means nothing is selected. setUsers stores whatever index it is given, so withSelection
     * checks the range first.
     */
    private var selectedIndex: Int = -1

    /**
     * Looks the user up by userId. An unknown user maps to 0, so callbacks would then get the
     * first row's index.
     */
    private fun getIndex(user: ExchangeUser): Int =
        users.withIndex().find { it.value.userId == user.userId }?.index ?: 0

    override fun onBindViewHolder(holder: ExchangeUserViewHolder, position: Int) {
        val user = users[position]
        // The selection mark is drawn only when there is more than one account.
        holder.bind(user, position == selectedIndex && users.size > 1, disabled, deleteMode, iconsEnabled)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ExchangeUserViewHolder(
        parent,
        onSelect@{ user ->
            val previousIndex = selectedIndex
            selectedIndex = getIndex(user)
            // The listener is called even when the same row is tapped again; only the redraw is
            // skipped. Otherwise both the old row, to clear its mark, and the new row are redrawn.
            selectListener.invoke(users, selectedIndex)
            if (selectedIndex == previousIndex) return@onSelect
            if (previousIndex != -1) {
                notifyItemChanged(previousIndex)
            }
            notifyItemChanged(selectedIndex)
        },
        onDelete@{ user ->
            deleteListener.invoke(users, getIndex(user))
        }
    )

    fun setDeleteMode(deleteMode: Boolean) {
        this.deleteMode = deleteMode
        notifyDataSetChanged()
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
        notifyDataSetChanged()
    }

    fun setUsers(users: List<ExchangeUser>, index: Int) {
        this.users.clear()
        this.users.addAll(users)
        this.selectedIndex = index
        notifyDataSetChanged()
    }

    fun updateUser(exchangeUser: ExchangeUser) {
        // A user who is not in the list is ignored, and nothing is redrawn.
        val index = users.withIndex().find { it.value.userId == exchangeUser.userId }?.index
        if (index != null) {
            users[index] = exchangeUser
            notifyItemChanged(index)
        }
    }

    /** Runs [action] with the list and the selected index, when a row is selected. */
    fun withSelection(action: (List<ExchangeUser>, Int) -> Unit) {
        if (selectedIndex in users.indices) action(users, selectedIndex)
    }

    override fun getItemCount() = users.size

    class ExchangeUserViewHolder(
        parent: ViewGroup,
        private val selectListener: (ExchangeUser) -> Unit,
        private val deleteListener: (ExchangeUser) -> Unit
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(ResLayouts.exchange_user_item, parent, false)
    ) {
        private lateinit var user: ExchangeUser
        private val userView: AuthExchangeUserControlView = itemView.findViewById(ResIds.user_control)
        private val titleView: TextView = itemView.findViewById(ResIds.user_name)

        init {
            userView.setOnClickListener(this::onSelectClick)
            userView.deleteButton.setOnClickListener(this::onDeleteClick)
        }

        private fun onSelectClick(view: View) {
            selectListener.invoke(user)
        }

        private fun onDeleteClick(view: View) {
            deleteListener.invoke(user)
        }

        fun bind(
            user: ExchangeUser,
            selected: Boolean,
            disabled: Boolean,
            deleteMode: Boolean,
            iconsEnabled: Boolean
        ) {
            this.user = user
            userView.isEnabled = !disabled
            val notificationsCount = user.notificationsCount
            userView.setNotificationsCount(notificationsCount)
            // The badge needs a positive count, so the -1 the presenter uses for an unknown count
            // shows no badge. It is also hidden in delete mode and when icons are disabled.
            userView.setNotificationsIconVisible(notificationsCount > 0 && !deleteMode && iconsEnabled)
            userView.setSelectionVisible(selected && !deleteMode)
            userView.setDeleteButtonVisible(deleteMode)
            userView.loadAvatar(user.photo)
            titleView.text = user.name
        }
    }
}
