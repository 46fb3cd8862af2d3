/*
 * Shows a fixed wrong-password text above a restore-access link; only the link takes clicks,
 * through the listener set from outside.
 */
package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import res.R

/**
 * Notice under a password field after a wrong password, with a link to restore access.
 */
class VkAuthIncorrectLoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val resetView = TextView(context).apply { setText(R.string.vk_restore_access) }

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { setText(R.string.ask_password_wrong_pass) })
        addView(resetView)
    }

    fun setResetClickListener(listener: () -> Unit) {
        // A later call replaces the earlier listener.
        resetView.setOnClickListener { listener() }
    }
}
