/*
 * Shows a vertical screen that lists sub-apps to migrate above an embedded fast-login view, with a
 * title built from the sub-app name. The constructor inflates the layout, attaches the list
 * adapter and wires a scroll listener that toggles a shadow. The public setters then pass
 * callbacks, user data, items and underlay mode into the child views.
 */
package com.vk.auth.ui.subapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import res.LayoutIds
import mk.ResourceIds
import res.StringIds
import com.vk.auth.ui.fastlogin.VkFastLoginView
import device.dpToPx
import migration.MigrationItemsAdapter
import migration.SubAppIconResolver
import app.auth.silent.FastLoginNoNeedData
import auth.SubAppInfoItem
import app.ext.setTopMargin
import app.ext.setVisible
import widget.withAppTheme

public class VkSubAppMigrationView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(ctx.withAppTheme(), attrs, defStyleAttr) {

    private val adapter = MigrationItemsAdapter()

    private val titleView: TextView
    private val fastLoginView: VkFastLoginView
    private val shadowView: ImageView
    private val underlayContainer: View

    init {
        orientation = VERTICAL

        // Inflated with this view as parent and attached, so the lookups below find children of
        // this layout.
        LayoutInflater.from(context).inflate(LayoutIds.sub_app_migration_view, this, true)

        findViewById<RecyclerView>(ResourceIds.migration_items).adapter = adapter

        titleView = findViewById(ResourceIds.title)
        fastLoginView = findViewById(ResourceIds.fast_login_view)
        shadowView = findViewById(ResourceIds.migration_shadow)
        val scroll = findViewById<NestedScrollView>(ResourceIds.migration_scroll_view)
        underlayContainer = findViewById<View>(ResourceIds.underlay_container)

        // At creation the shadow is hidden while the scroll view is still at its top, matching the
        // listener below that shows it only once scrollY is above zero.
        setShadowVisible(!scroll.canScrollVertically(-1))

        scroll.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            shadowView.isVisible = scrollY > 0
        }
    }

    public fun setFastLoginViewCallback(callback: VkFastLoginView.Callback) {
        fastLoginView.setCallback(callback)
    }

    public fun setOnConsentClickListener(callback: () -> Unit) {
        // Only the click on the consent link is replaced, and the lambda ignores the clicked view.
        fastLoginView.termsMore.setOnClickListener { callback() }
    }

    public fun setShortUserInfo(userInfo: FastLoginNoNeedData) {
        fastLoginView.setNoNeedData(userInfo)
    }

    public fun setSubAppMigrationItems(items: List<SubAppInfoItem>) {
        adapter.setItems(
            items.map {
                // Each item keeps its title and gets an icon resolved from the whole item, and the
                // adapter receives the mapped list in the same order.
                MigrationItemsAdapter.Item(it.title, SubAppIconResolver.resolve(it))
            }
        )
    }

    public fun setSubAppName(appName: String) {
        titleView.text = context.getString(StringIds.sub_app_migration_title, appName)
    }

    public fun setUnderlayVisible(isVisible: Boolean) {
        underlayContainer.setVisible(isVisible)
        fastLoginView.setNiceBackgroundEnabled(isVisible)
        fastLoginView.infoHeader.setVisible(!isVisible)
        // With the underlay shown, the fast login view moves up 16dp to overlap it and its info
        // header hides; otherwise it sits 16dp lower.
        fastLoginView.setTopMargin(dpToPx(if (isVisible) -16 else 16))
    }

    private fun setShadowVisible(isVisible: Boolean) {
        shadowView.isGone = isVisible
    }
}
