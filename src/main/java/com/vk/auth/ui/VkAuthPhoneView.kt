/*
 * Wraps one full-width EditText with the phone input type, public so that callers read and watch
 * the number on it directly.
 */
package com.vk.auth.ui

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

/**
 * Phone number entry: a field that takes the digits of the number.
 */
class VkAuthPhoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val editText: EditText = EditText(context).apply { inputType = InputType.TYPE_CLASS_PHONE }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
