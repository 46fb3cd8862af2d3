/*
 * Wraps a password EditText that the layout declares as its child, and finds it by lookup instead
 * of creating it. It saves the field's inflated background so that error backgrounds can be
 * undone. It toggles masking and tells registered listeners of the change, and it routes keyboard
 * actions to a click listener.
 */
package com.vk.auth.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.text.method.PasswordTransformationMethod
import android.widget.FrameLayout
import androidx.annotation.DrawableRes

/**
 * Frame of a password field: the [EditText] placed inside it in the layout. It sets the field's error
 * background and handles its keyboard action.
 */
class VkAuthPasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var defaultBackground: Drawable? = null

    /**
     * Looked up among the children on every access; first throws NoSuchElementException when no
     * child is an EditText.
     */
    private val editText: EditText
        get() = (0 until childCount).map { getChildAt(it) }.first { it is EditText } as EditText

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Recorded once after inflation, so it is the layout's own background, which
        // setPasswordBackgroundId(null) puts back.
        defaultBackground = editText.background
    }

    fun getPassword(): String = editText.text.toString()

    private val transformationListeners = mutableListOf<(Boolean) -> Unit>()

    /**
     * Masks the password (true) or shows it; the listeners hear a change, so a paired field can follow.
     */
    fun setPasswordTransformationEnabled(enabled: Boolean) {
        val current = editText.transformationMethod is PasswordTransformationMethod
        // Does nothing when the field is already in the requested state, so listeners hear only
        // real changes and two paired fields that toggle each other stop after one round.
        if (current == enabled) return
        editText.transformationMethod = if (enabled) PasswordTransformationMethod.getInstance() else null
        // Keeps the cursor at the end of the text after the switch: for "abc" it sits at 3.
        editText.setSelection(editText.text.length)
        // Iterates over a copy, so a listener may add or remove listeners during the call.
        transformationListeners.toList().forEach { it(enabled) }
    }

    fun addTransformationChangeListener(listener: (Boolean) -> Unit) {
        transformationListeners += listener
    }

    fun removeTransformationChangeListener(listener: (Boolean) -> Unit) {
        transformationListeners -= listener
    }

    /**
     * Puts [backgroundId] behind the field, or its own background back for null.
     */
    fun setPasswordBackgroundId(@DrawableRes backgroundId: Int?) {
        if (backgroundId == null) {
            editText.background = defaultBackground
        } else {
            editText.setBackgroundResource(backgroundId)
        }
    }

    /**
     * Calls [listener] on the field's "done" keyboard action, or on any keyboard action when [force] is set.
     */
    fun setOnActionClickListener(listener: View.OnClickListener, force: Boolean) {
        // Returning true consumes the action; any action not handled returns false and falls
        // through to the keyboard's default.
        editText.setOnEditorActionListener { view, actionId, _ ->
            if (force || actionId == EditorInfo.IME_ACTION_DONE) {
                listener.onClick(view)
                true
            } else {
                false
            }
        }
    }
}
