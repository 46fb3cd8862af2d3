/*
 * A vertical box with the title above the message, padded 16 dp on every side; callers set both
 * texts after creating it.
 */
package views

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import device.DimensionUtils

/**
 * The heading of the identity card list: a title and a message under it.
 */
class IdentityView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context).apply { textSize = 20f }
    private val messageView = TextView(context)

    init {
        orientation = VERTICAL
        val padding = DimensionUtils.dp(16)
        setPadding(padding, padding, padding, padding)
        addView(titleView)
        addView(messageView)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * message is a string resource id, not text, while setTitle takes a ready string.
     */
    fun setMessage(message: Int) {
        messageView.setText(message)
    }
}
