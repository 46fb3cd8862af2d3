/*
 * Runs a friend-picking screen that returns the chosen user ids to its caller as an activity
 * result. onCreate reads the multi-select flag, app id and title from the intent extras, builds a
 * UserListPresenter and a FriendsAdapter over the presenter's items, and sets up the paginated
 * recycler before calling setupList. Each selection change from the adapter goes to the presenter
 * and, in multi mode, rebuilds the options menu so the confirm item follows the current selection.
 * The screen closes through setSelectedUsers.
 */
package com.vk.superapp.browser.internal.ui.friends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import app.ext.RecyclerDecorationUtils
import app.ext.setIconTint
import app.ui.userlist.FriendsAdapter
import app.ui.userlist.UserListPresenter
import app.ui.userlist.UserListView
import com.vk.dto.common.id.UserId
import com.vk.lists.PaginationHelper
import com.vk.lists.attachTo
import com.vk.lists.RecyclerPaginatedView
import device.DimensionUtils
import res.ColorIds
import res.DrawableIds
import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.ViewIds
import superapp.bridge.ServiceLocator
import util.ContextResourceUtils

internal class VkFriendsPickerActivity : AppCompatActivity(), UserListView {

    /**
     * Set only from the intent in onCreate. It decides whether the confirm menu is inflated and
     * whether selection changes rebuild that menu.
     */
    private var isMulti = false
    private lateinit var presenter: UserListPresenter
    private lateinit var friendsAdapter: FriendsAdapter
    private lateinit var recyclerView: RecyclerPaginatedView

    companion object {
        private fun onNavigationIconClicked(activity: VkFriendsPickerActivity, v: View) {
            activity.onBackPressed()
        }

        /**
         * Every adapter selection change goes to the presenter. Only multi mode invalidates the
         * menu, because single mode inflates no menu items.
         */
        private fun onUsersSelectedChanged(activity: VkFriendsPickerActivity, ids: Set<UserId>) {
            activity.presenter.selectUsersIfAllowed(ids)
            if (activity.isMulti) {
                activity.invalidateOptionsMenu()
            }
        }

        fun createIntent(context: Context, isMulti: Boolean): Intent {
            return Intent(context, VkFriendsPickerActivity::class.java)
                .putExtra("isMulti", isMulti)
        }

        /**
         * Invite variant: it is always multi-select, with the invite title, and carries the app id
         * that onCreate passes to the presenter.
         */
        fun createInviteIntent(context: Context, appId: Long): Intent {
            val title = context.getString(StringIds.games_invite_friends)
            return Intent(context, VkFriendsPickerActivity::class.java)
                .putExtra("isMulti", true)
                .putExtra("title", title)
                .putExtra("appId", appId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that it takes effect on the views inflated
        // afterwards.
        setTheme(ServiceLocator.getThemeProvider().getThemeRes(ServiceLocator.getAppTheme()))
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.friends_picker)
        // Missing extras fall back to single select and an app id of 0.
        isMulti = intent.extras?.getBoolean("isMulti") ?: false
        val appId = intent.extras?.getLong("appId") ?: 0L
        presenter = UserListPresenter(this, appId)
        val items = presenter.getItems()
        friendsAdapter = FriendsAdapter(items) { onUsersSelectedChanged(this, it) }
        presenter.setPaused(isMulti)
        friendsAdapter.setMultiSelect(isMulti)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        // An absent or empty title picks a default: select_friends in multi mode and select_friend
        // otherwise.
        var title = intent.extras?.getString("title", "") ?: ""
        if (title.isEmpty()) {
            title = if (isMulti) getString(StringIds.select_friends) else getString(StringIds.select_friend)
        }
        toolbar.title = title
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(
            ContextResourceUtils.getTintedDrawable(toolbar.context, DrawableIds.ic_back, ColorIds.icon_active)
        )
        toolbar.setNavigationOnClickListener { VkFriendsPickerActivity.onNavigationIconClicked(this, it) }
        toolbar.setNavigationContentDescription(getString(StringIds.navigate_back))
        val rv = findViewById<RecyclerPaginatedView>(ViewIds.recycler)
        rv.getRecyclerView().layoutManager = LinearLayoutManager(rv.getContext())
        RecyclerDecorationUtils.applyPadding(rv.getRecyclerView(), DimensionUtils.dp(8f))
        rv.getRecyclerView().setClipToPadding(false)
        rv.setAdapter(friendsAdapter)
        rv.setSwipeRefreshEnabled(true)
        // recyclerView must be assigned before setupList, since applyListConfig attaches the
        // pagination builder to this field and would fail on an uninitialised lateinit.
        recyclerView = rv
        presenter.setupList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isMulti) {
            menuInflater.inflate(MenuIds.friends_picker, menu)
            // Confirm is enabled and tinted active only when at least one id is selected. For
            // example, an empty selection shows it disabled with the inactive tint.
            val enabled = !friendsAdapter.getSelectedIds().isEmpty()
            val item = menu.findItem(ViewIds.confirm)
            item?.isEnabled = enabled
            val iconColorRes = if (enabled) ColorIds.icon_active else ColorIds.icon_inactive
            item?.setIconTint(ContextResourceUtils.resolveColor(this, iconColorRes))
        }
        return true
    }

    override fun onDestroy() {
        // The presenter is disposed before the activity's own teardown.
        presenter.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == ViewIds.confirm) {
            // Confirm passes the adapter's current selection to the presenter.
            presenter.selectUsers(friendsAdapter.getSelectedIds())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun showError() {
        Toast.makeText(this, StringIds.error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Maps each UserId to its long value and returns the array under result_ids with result code
     * -1, which equals Activity.RESULT_OK, then closes the screen.
     */
    override fun setSelectedUsers(selectedFriendsIds: Set<UserId>) {
        val data = Intent().apply {
            val longIds = selectedFriendsIds.map { it.value }
            putExtra("result_ids", longIds.toLongArray())
        }
        setResult(-1, data)
        finish()
    }

    override fun applyListConfig(builder: PaginationHelper.Builder): PaginationHelper {
        return builder.attachTo(recyclerView)
    }
}
