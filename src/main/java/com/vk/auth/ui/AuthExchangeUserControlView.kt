/*
 * Draws one saved account's avatar as a 56 dp circle in a frame, with the selection ring as the
 * frame's foreground and three overlays pinned to corners. Each part is switched by its own
 * setter, and all three overlays and the ring start hidden. The avatar view comes from the shared
 * image view factory, which does the loading.
 */
package com.vk.auth.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.image.ImageLoader
import device.dpToPx
import res.R
import superapp.bridge.ServiceLocator

/**
 * A saved account's avatar as it shows in account lists: a ring when selected, a selection icon, a
 * notifications badge and, in delete mode, a delete button.
 */
class AuthExchangeUserControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val avatar: ImageLoader<View> = ServiceLocator.imageViewFactory().create(context)
    /**
     * An oval drawn as the foreground, so it sits over the avatar. Its colour and 2 dp stroke come
     * only from setBorderSelectionColor, and it is hidden by alpha rather than removed.
     */
    private val selectionRing = GradientDrawable().apply { shape = GradientDrawable.OVAL }
    private val notificationsView = TextView(context)
    /**
     * True until set otherwise; only setSelectionVisible reads it.
     */
    private var selectedIconBorderEnabled = true

    val selectedIcon = ImageView(context).apply { setImageResource(R.drawable.ic_identity_selected) }

    val deleteButton: View = ImageView(context).apply { setImageResource(R.drawable.ic_close) }

    init {
        val size = dpToPx(56)
        addView(avatar.view, LayoutParams(size, size, Gravity.CENTER))
        foreground = selectionRing
        addView(selectedIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        // The badge and the delete button share the top-end corner; the delete button, added
        // later, is drawn on top when both show.
        addView(notificationsView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addView(deleteButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setSelectionVisible(false)
        setNotificationsIconVisible(false)
        setDeleteButtonVisible(false)
    }

    fun loadAvatar(url: String?) {
        // Every load asks for a circle with the placeholder set.
        avatar.load(url, ImageLoader.ImageParams(isCircle = true, placeholderRes = R.drawable.avatar_placeholder))
    }

    fun setDisplayName(name: String?) {
        // The name is used only as the content description for accessibility; no view shows it as
        // text.
        contentDescription = name
    }

    fun setBorderSelectionColor(color: Int) {
        selectionRing.setStroke(dpToPx(2), color)
    }

    fun setSelectedIconBorderEnabled(enabled: Boolean) {
        selectedIconBorderEnabled = enabled
    }

    /**
     * The ring shows with the selection; the selection icon keeps its own border only while that is
     * enabled.
     */
    fun setSelectionVisible(visible: Boolean) {
        // Alpha 0 hides the ring without dropping the foreground, so alpha 255 brings it back with
        // its stroke unchanged.
        selectionRing.alpha = if (visible) 255 else 0
        selectedIcon.visibility = if (visible) View.VISIBLE else View.GONE
        if (!selectedIconBorderEnabled) selectedIcon.background = null
    }

    fun setNotificationsCount(count: Int) {
        // The count shows as a plain number, 0 included; whether it shows at all is set apart
        // through setNotificationsIconVisible.
        notificationsView.text = count.toString()
    }

    fun setNotificationsIconVisible(visible: Boolean) {
        notificationsView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setDeleteButtonVisible(visible: Boolean) {
        deleteButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
