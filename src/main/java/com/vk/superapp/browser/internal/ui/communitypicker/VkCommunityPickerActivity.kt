/*
 * createIntent packs the communities as a parcelable list. onCreate reads them back and lists
 * their names. A tap finishes the screen with the id of the community at that position.
 */
package com.vk.superapp.browser.internal.ui.communitypicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.model.AppsGroupsContainer

/**
 * Lets the user pick one of the communities a mini-app may be added to; the pick comes back as
 * the result ("picked_group_id").
 */
class VkCommunityPickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty list, so the screen shows no rows instead of failing.
        val groups = intent.getParcelableArrayListExtra<AppsGroupsContainer>(KEY_GROUPS).orEmpty()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, groups.map { it.group.name })
        // position indexes groups directly because the adapter's names were mapped from groups in
        // the same order.
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("picked_group_id", groups[position].group.id))
            // Leaving without a tap, for example with back, sets no result, so the caller gets the
            // default cancelled result.
            finish()
        }
        setContentView(list)
    }

    companion object {
        private const val KEY_GROUPS = "groups"

        fun createIntent(context: Context, groups: List<AppsGroupsContainer>): Intent =
            Intent(context, VkCommunityPickerActivity::class.java)
                .putParcelableArrayListExtra(KEY_GROUPS, ArrayList(groups))
    }
}
