/*
 * Builds an AlertDialog with a title, a message and an OK button. Every URLSpan in the message
 * becomes a ClickableSpan that calls ErrorInfo.openUrl. The builder collects the values, and show
 * creates and displays the dialog, then tints the button and turns on link clicks in the message
 * view.
 */
package dialog

import android.content.Context
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import superapp.bridge.ErrorInfo

/**
 * A message with an OK button. Links in the message open through [links].
 */
object MessageDialog {

    class Builder(private val context: Context, private val links: ErrorInfo) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        @ColorInt private var buttonColor: Int? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = context.getText(title) }

        fun setMessage(@StringRes message: Int) = apply { this.message = context.getText(message) }

        fun setButtonColor(@ColorInt color: Int) = apply { buttonColor = color }

        fun show(): AlertDialog {
            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message?.let(::withLinks))
                .setPositiveButton(android.R.string.ok, null)
                .show()
            // The button and message view exist only after the dialog is shown, so these steps
            // must follow show().
            buttonColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
            // Without LinkMovementMethod, the TextView does not pass taps on to its
            // ClickableSpans.
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
            return dialog
        }

        private fun withLinks(text: CharSequence): CharSequence {
            // Works on a copy. URLSpans exist only when the string resource carries link markup,
            // which getText keeps.
            val spannable = SpannableString(text)
            spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                // The old span is removed so that the replacement is the only ClickableSpan over
                // that range.
                spannable.removeSpan(span)
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = links.openUrl(widget.context, Uri.parse(span.url))
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannable
        }
    }
}
