/*
 * Extends the AppCompat Toolbar with a picture added as an ordinary centred child, and with a back
 * icon that is switched on and off.
 */
package com.vk.auth.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import res.R

/**
 * Toolbar of the auth screens: an optional back icon and a picture (the service logo) in the middle.
 */
class VkAuthToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private val pictureView = ImageView(context)

    init {
        addView(pictureView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setPicture(picture: Drawable?) {
        pictureView.setImageDrawable(picture)
    }

    fun setNavigationIconVisible(visible: Boolean) {
        // Null removes the icon entirely; showing it loads the back drawable again on each call.
        navigationIcon = if (visible) context.getDrawable(R.drawable.ic_back) else null
    }
}
