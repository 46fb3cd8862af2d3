/*
 * A screen that lets the user pick one of several saved accounts and continue as that user. Users
 * appear as a horizontal list through ExchangeUserAdapter, and the presenter drives loading,
 * progress and the user list through ExchangeLoginView callbacks. A settings toggle switches the
 * list into a delete mode, where removing a user needs confirmation in a dialog. The selected user
 * id is saved in the instance state and handed back to a new presenter when the screen is
 * recreated.
 */
package accountchooser

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.auth.ui.ImageLogoFragment
import app.dialog.ThemedDialog
import app.dormelix.DormeLixView
import device.DimensionUtils
import com.vk.dto.common.id.UserId
import stats.AuthSupportType
import auth.R
import superapp.bridge.ServiceLocator
import ui.progress.DelayedProgressDialog
import ext.setClickListener
import app.ext.setGone
import app.ext.setInvisible
import app.ext.setVisible

open class AccountChooserFragment : ImageLogoFragment<ExchangeLoginPresenter>(), ExchangeLoginView {

    private val accountSwitchEnabled = true

    private lateinit var adapter: ExchangeUserAdapter
    private lateinit var recycler: RecyclerView
    private lateinit var useAnotherAccountButton: View
    private var secondaryButton: View? = null
    private lateinit var settingsButton: View
    private lateinit var settingsDoneButton: View
    private lateinit var disabledSettingsButtons: Group
    private lateinit var dormeLixView: TextView
    private lateinit var termsController: DormeLixView
    private lateinit var userItemDecoration: RecyclerView.ItemDecoration
    private var subscription: DelayedProgressDialog? = null

    /**
     * Open hook so subclasses can supply their own presenter; it receives the restored selection,
     * or null when nothing was saved.
     */
    protected open fun createPresenterForUser(savedInstanceState: Bundle?, selectedUserId: UserId?): ExchangeLoginPresenter {
        return ExchangeLoginPresenter(selectedUserId)
    }

    override fun createPresenter(savedInstanceState: Bundle?): ExchangeLoginPresenter {
        // The id is read only when onSaveInstanceState stored one, which happens only if the
        // presenter had a selected user.
        val hasSelectedUser = savedInstanceState?.containsKey(KEY_SELECTED_USER_ID) == true
        return createPresenterForUser(savedInstanceState, if (hasSelectedUser) {
            savedInstanceState?.getParcelable(KEY_SELECTED_USER_ID)
        } else null)
    }

    override fun getAuthStartSource(): AuthSupportType = AuthSupportType.START_PROCEED_AS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first callback runs when a user is tapped: it tells the presenter and refreshes the
        // continue label. The second runs when the user asks to remove an account.
        adapter = ExchangeUserAdapter(
            { users, i ->
                getPresenter().setUserId(users[i].userId)
                updateSelection(users, i)
            },
            { users, i -> showRemoveUserDialog(users, i) },
            isAccountSwitchEnabled
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.exchange_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler = view.findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recycler.adapter = adapter
        // A zero change duration makes selection updates redraw at once, without a crossfade
        // between old and new item states.
        recycler.itemAnimator?.changeDuration = 0L
        userItemDecoration = SpacingItemDecoration(view)
        recycler.addItemDecoration(userItemDecoration)
        getContinueButton()?.let { button ->
            button.setClickListener { getPresenter().onContinueClick() }
        }
        subscription = DelayedProgressDialog(ServiceLocator.getUiBridge().createProgressView(requireActivity(), false))
        useAnotherAccountButton = view.findViewById(R.id.use_another_account)
        useAnotherAccountButton.setClickListener { getPresenter().onUseAnotherAccountClick() }
        secondaryButton = view.findViewById(R.id.secondary_button)
        secondaryButton?.setClickListener { getPresenter().onSecondaryButtonClick() }
        // Settings enters delete mode and Done leaves it. The transition must begin before the
        // visibility changes so that those changes are animated.
        settingsButton = view.findViewById<View>(R.id.settings).apply {
            setOnClickListener {
                beginTransitionAnimation()
                adapter.setDeleteMode(true)
                disabledSettingsButtons.setInvisible()
                settingsDoneButton.setVisible()
            }
        }
        settingsDoneButton = view.findViewById<View>(R.id.settings_done).apply {
            setOnClickListener {
                beginTransitionAnimation()
                adapter.setDeleteMode(false)
                disabledSettingsButtons.setVisible()
                settingsDoneButton.setGone()
            }
        }
        // The click lambdas above read this field and settingsDoneButton only when clicked, and
        // both are assigned before that.
        disabledSettingsButtons = view.findViewById(R.id.disabled_settings_buttons)
        dormeLixView = view.findViewById(R.id.exchange_login_legal_notes)
        // The legal-notes text gets the continue button's label, or an empty string when there is
        // no continue button.
        termsController = DormeLixView(getPresenter(), dormeLixView, getContinueButton()?.text?.toString().orEmpty())
        // Attached last, so every view that the ExchangeLoginView callbacks touch is already
        // bound.
        getPresenter().attachView(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getPresenter().getUserId()?.let { userId ->
            outState.putParcelable(KEY_SELECTED_USER_ID, userId)
        }
    }

    override fun setLoading(isLoading: Boolean) {
        getContinueButton()?.setEnabled(!isLoading)
    }

    /**
     * While users load, the list and every secondary action are disabled; the continue button is
     * handled separately by setLoading.
     */
    override fun setUsersLoading(isLoading: Boolean) {
        adapter.setDisabled(isLoading)
        val isEnabled = !isLoading
        useAnotherAccountButton.setEnabled(isEnabled)
        secondaryButton?.setEnabled(isEnabled)
        settingsButton.setEnabled(isEnabled)
    }

    override fun onDestroyView() {
        // The adapter comes from onCreate and outlives the view, while the decoration and the
        // presenter link belong to this view and are released here.
        termsController.clearLinks()
        recycler.removeItemDecoration(userItemDecoration)
        getPresenter().detachView()
        super.onDestroyView()
    }

    override fun showProgress() {
        subscription?.show()
    }

    override fun hideLoading() {
        subscription?.flush()
    }

    override fun showFieldError(field: String, text: String?) {
        // Explicitly uses the ExchangeLoginView default implementation instead of the one
        // inherited from the base fragment.
        super<ExchangeLoginView>.showFieldError(field, text)
    }

    override fun showUsers(list: List<ExchangeUser>, selectedUserIndex: Int) {
        adapter.setUsers(list, selectedUserIndex)
        updateSelection(list, selectedUserIndex)
    }

    /**
     * Replaces the matching entry in the adapter, then reapplies the current selection through
     * updateSelection.
     */
    override fun addUser(exchangeUser: ExchangeUser) {
        adapter.updateUser(exchangeUser)
        // The continue label names the selected user, so it takes the refreshed name too.
        adapter.withSelection(::updateSelection)
    }

    /**
     * With more than one user, the label names the selected one; for example, with two users and
     * index 1 it shows list[1].name. With one user, or none, it shows the plain continue text.
     * With more than one user, the index must be within the list.
     */
    private fun updateSelection(list: List<ExchangeUser>, selectedUserIndex: Int) {
        getContinueButton()?.let { continueButton ->
            continueButton.setText(
                if (list.size > 1) {
                    getString(R.string.continue_as_user, list[selectedUserIndex].name)
                } else {
                    getString(R.string.continue_action)
                }
            )
        }
    }

    private fun showRemoveUserDialog(list: List<ExchangeUser>, i: Int) {
        // The user is taken out before the dialog opens, so the confirmation removes that exact
        // user.
        val user = list[i]
        ThemedDialog.ThemedDialogBuilder(requireContext())
            .setTitleRes(R.string.remove_account_title)
            .setMessageRes(R.string.remove_account_message)
            .setNegativeButtonRes(R.string.remove_account_confirm) { dialog, which ->
                getPresenter().removeUser(user)
            }
            .setPositiveButtonRes(R.string.remove_account_cancel, null)
            .show()
    }

    /**
     * The recycler and its children are excluded, so only the surrounding buttons animate while
     * the adapter redraws the items itself.
     */
    private fun beginTransitionAnimation() {
        val revealX = TransitionSet()
            .addTransition(AutoTransition())
            .excludeTarget(recycler, true)
            .excludeChildren(recycler, true)

        TransitionManager.beginDelayedTransition(view as ViewGroup, revealX)
    }

    /**
     * Adds gaps between user items and shrinks them when the whole row would not fit across the
     * root view.
     */
    private class SpacingItemDecoration(private val rootView: View) : RecyclerView.ItemDecoration() {

        private var firstItemWidth = -1

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemCount = parent.layoutManager?.itemCount ?: 0
            val position = parent.getChildAdapterPosition(view)
            // The first item gets an 8dp leading margin and no gap.
            if (position == 0) {
                outRect.left += DimensionUtils.dp(8)
            } else {
                val baseOffset = outRect.left
                val adapterItemsCount = parent.adapter?.itemCount ?: 0
                // The width of the first non-first item measured is cached once and then used for
                // every item.
                if (firstItemWidth == -1) {
                    firstItemWidth = view.width
                }
                // Example: 4 items of 64dp give 64*4 + 20*3 = 316dp, plus 16dp of edge margins
                // makes 332dp. On a 320dp root this is compact, so the gaps become 12dp; otherwise
                // they are 20dp.
                val itemsWidth =
                    firstItemWidth * adapterItemsCount + DimensionUtils.dp(20) * (adapterItemsCount - 1)
                // A root width of 0, meaning not laid out yet, always counts as non-compact.
                val isCompactLayout = itemsWidth + DimensionUtils.dp(8)* 2 > rootView.width && rootView.width != 0
                outRect.left = if (isCompactLayout) baseOffset + DimensionUtils.dp(12) else baseOffset + DimensionUtils.dp(20)
            }
            // The last item gets an 8dp trailing margin; a single item gets both edge margins.
            if (position == itemCount - 1) {
                outRect.right += DimensionUtils.dp(8)
            }
        }
    }

    /**
     * Subclasses can override this to turn off account switching in the adapter; by default it is
     * on.
     */
    protected open val isAccountSwitchEnabled: Boolean
        get() = accountSwitchEnabled

    companion object {

        /**
         * Bundle key under which the selected UserId is saved as a Parcelable.
         */
        private const val KEY_SELECTED_USER_ID = "SELECTED_USER_ID"
    }
}
