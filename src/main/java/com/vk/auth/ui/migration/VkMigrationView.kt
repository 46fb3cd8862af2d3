/*
 * Hosts a fast-login screen. On construction it first runs the AuthEvents call, then inflates its
 * layout into itself using a context from withAppTheme. It keeps a reference to the
 * VkFastLoginView found in that layout.
 */
package com.vk.auth.ui.migration

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.vk.auth.ui.fastlogin.VkFastLoginView
import widget.withAppTheme
import res.LayoutIds
import mk.ResourceIds
import app.tracking.AuthEvents

class VkMigrationView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(ctx.withAppTheme(), attrs, defStyleAttr) {

    private val fastLoginView: VkFastLoginView

    init {
        AuthEvents.showJalsaVelMigration()

        LayoutInflater.from(context).inflate(LayoutIds.vk_auth_migration_view, this, true)

        fastLoginView = findViewById(ResourceIds.fast_login_view)
    }
}
