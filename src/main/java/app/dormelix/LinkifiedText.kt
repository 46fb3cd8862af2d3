/*
 * Parses HTML into spannable text and swaps each URLSpan for a clickable span that styles the link
 * and passes its href to the callback. attachTo must run first: it sets the movement method so
 * taps reach the spans and stores the TextView, and setting text before that has no effect. Each
 * new text, and detach, strips the previous clickable spans and clears their actions.
 */
package app.dormelix

import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import app.ext.isClickLocked

class LinkifiedText(
    private val underline: Boolean,
    private val linkColor: Int,
    private val urlClickListener: (String) -> Unit
) {
    /**
     * Null while detached, which makes setTextWithLinks a no-op.
     */
    private var textView: TextView? = null

    private class UrlClickSpan(
        private val underlineText: Boolean,
        private val linkColor: Int,
        private var clickAction: (() -> Unit)?
    ) : ClickableSpan() {

        /**
         * Lets a span that is still held elsewhere stop invoking the listener after it has been
         * removed.
         */
        fun clearAction() {
            clickAction = null
        }

        override fun onClick(widget: View) {
            // Taps are dropped while isClickLocked() returns true.
            if (!isClickLocked()) {
                clickAction?.invoke()
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = underlineText
            // TRANSPARENT means "keep the paint's colour", so links cannot be coloured transparent
            // this way.
            if (linkColor != Color.TRANSPARENT) {
                ds.color = linkColor
            }
        }
    }

    /**
     * Only this class's spans are removed, and text that is not Spannable is left untouched.
     */
    private fun clearSpans(text: CharSequence?) {
        if (text is Spannable) {
            val currentUrlSpans = text.getSpans(0, text.length, UrlClickSpan::class.java)
            currentUrlSpans.forEach { span ->
                span.clearAction()
                text.removeSpan(span)
            }
        }
    }

    fun setTextWithLinks(textWithUrlSpans: Spannable) {
        val textView = textView ?: return

        // Clears the actions on the old text before it is replaced.
        clearSpans(textView.text)

        val spans = textWithUrlSpans.getSpans(0, textWithUrlSpans.length, URLSpan::class.java)
        spans.forEach { urlSpan ->
            val start = textWithUrlSpans.getSpanStart(urlSpan)
            val end = textWithUrlSpans.getSpanEnd(urlSpan)
            // The URLSpan is removed so the link is not handled twice, and the new span reuses its
            // range, e.g. a link over characters 10..25 stays at 10..25.
            textWithUrlSpans.removeSpan(urlSpan)
            textWithUrlSpans.setSpan(
                UrlClickSpan(underline, linkColor) {
                    // A span whose URL is null does nothing when tapped.
                    urlSpan.url?.let(urlClickListener)
                }, start, end, 0
            )
        }

        textView.text = textWithUrlSpans
    }

    fun setHtmlText(textWithUrlTags: String) {
        // Wrapped in SpannableString so spans can be removed and added.
        setTextWithLinks(SpannableString(Html.fromHtml(textWithUrlTags)))
    }

    fun attachTo(termsTextView: TextView) {
        with(termsTextView) {
            // Without LinkMovementMethod, taps on ClickableSpans would not reach onClick.
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
        }
        textView = termsTextView
    }

    fun detach() {
        clearSpans(textView?.text)
        textView = null
    }
}
