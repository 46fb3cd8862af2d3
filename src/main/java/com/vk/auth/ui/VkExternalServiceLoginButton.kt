/*
 * A framed button that shows an icon and a caption, with a progress wheel that can replace them.
 * Two flags, loading and onlyImage, change only through their setters. Each setter returns early
 * when the value is unchanged, and otherwise calls updateLayout. updateLayout picks one of four
 * combinations of view visibility and icon gravity, and turns clicks off while loading.
 */
package com.vk.auth.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pnikosis.materialishprogress.ProgressWheel
import device.dpToPx
import app.ext.hide
import app.ext.show
import res.R
import widget.withAppTheme

/**
 * Button with a text and an image.
 */
internal class VkExternalServiceLoginButton @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(ctx.withAppTheme(), attrs, defStyleAttr) {

    private val iconView: ImageView
    private val textView: TextView
    private val progressView: ProgressWheel

    /**
     * A text color.
     */
    val textColor: ColorStateList
        get() = textView.textColors

    /**
     * True if a progress view shows.
     */
    private var loading = false

    /**
     * True if need to show only an image.
     */
    private var onlyImage = false

    init {
        // The layout is attached to this FrameLayout, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.vk_auth_external_service_login_button_view, this, true)
        iconView = findViewById(R.id.external_service_login_icon)
        textView = findViewById(R.id.external_service_login_text)
        progressView = findViewById(R.id.external_service_login_progress)
        setPadding(padding, padding, padding, padding)
        setBackgroundResource(R.drawable.vk_auth_external_button_ripple_background)
        setOnlyImage(false)
        setLoading(false)
    }

    private fun updateLayout() {
        // LayoutParams here is FrameLayout's nested class, so the icon's gravity can be set
        // directly on the object it already holds.
        val iconLayoutParams = iconView.layoutParams as LayoutParams
        when {
            // When loading with the icon only, the wheel is the only visible child.
            loading && onlyImage -> {
                iconView.hide()
                textView.hide()
                progressView.show()
            }
            // When loading with text, the icon stays at the start beside the wheel and the caption
            // is hidden.
            loading && !onlyImage -> {
                iconView.show()
                textView.hide()
                progressView.show()
                iconLayoutParams.gravity = Gravity.START
            }
            // When not loading and showing the icon only, the icon is centred alone in the frame.
            !loading && onlyImage -> {
                iconView.show()
                textView.hide()
                progressView.hide()
                iconLayoutParams.gravity = Gravity.CENTER
            }
            !loading && !onlyImage -> {
                iconView.show()
                textView.show()
                progressView.hide()
                iconLayoutParams.gravity = Gravity.START
            }
            else -> return
        }

        // While loading, taps are ignored; for example, setLoading(true) leaves isClickable false
        // until setLoading(false) runs.
        isClickable = !loading
    }

    /**
     * Sets an icon to image view.
     */
    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
    }

    /**
     * Sets text to text view.
     */
    fun setText(value: String?) {
        textView.text = value
    }

    /**
     * Shows or hides the loading progress.
     */
    fun setLoading(loading: Boolean) {
        if (this.loading == loading) return

        this.loading = loading
        updateLayout()
    }

    /**
     * See [onlyImage].
     */
    fun setOnlyImage(onlyImage: Boolean) {
        if (this.onlyImage == onlyImage) return

        this.onlyImage = onlyImage
        updateLayout()
    }

    companion object {
        /**
         * Converted from 8dp once, and applied to all four sides of every button.
         */
        private val padding = dpToPx(8f)
    }
}
