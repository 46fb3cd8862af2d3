/*
 * A logo-only header: a centred LinearLayout holding one ImageView with the kit's logo drawable,
 * placed at the top of the fast login card. setLogoMode passes a View visibility constant straight
 * to that image.
 */
package com.vk.auth.ui.fastlogin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import res.R

/**
 * Header of the fast and silent login views: the service logo.
 */
class VkConnectInfoHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val logoView = ImageView(context).apply { setImageResource(R.drawable.sak_logo) }

    init {
        gravity = Gravity.CENTER
        addView(logoView)
    }

    /**
     * [mode] is the visibility of the logo (View.VISIBLE, View.INVISIBLE or View.GONE).
     */
    fun setLogoMode(mode: Int) {
        logoView.visibility = mode
    }
}
