/*
 * Shortens a TextView's text to fit a given width and number of lines, and can append a suffix.
 * ellipsize measures the text with StaticLayout using the view's paint. It keeps every line before
 * the last allowed line and ellipsizes that last line so that it leaves room for the suffix's
 * width. Then it copies the original spans back, clipped to the new length, and appends the suffix
 * when text was cut or expanded is set. The caller sets text, suffix, expanded and suffixOnly
 * before calling.
 */
package ui

import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.widget.TextView
import kotlin.math.max
import kotlin.math.min

class EllipsizingText(private val textView: TextView) {

    var text: CharSequence = ""
    var suffix: CharSequence = ""
    var expanded: Boolean = false
    var suffixOnly: Boolean = false
    var width: Int = 0
    private var fullTextIfFits: Boolean = false


    fun ellipsize(width: Int, maxLines: Int = textView.maxLines): CharSequence {
        this.width = width

        // The view's own ellipsizing is turned off, because this method does the shortening
        // itself.
        textView.ellipsize = null
        if (text.isEmpty())
            return text

        // When set, the text plus suffix is returned whole if it lays out within maxLines.
        if (fullTextIfFits) {
            val ret = TextUtils.concat(text, suffix)
            val layout = StaticLayout(ret, 0, ret.length, textView.paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            if (layout.lineCount <= maxLines)
                return ret
        }

        // Measures within the content width, which is the width minus the left and right compound
        // padding, and never goes below 0.
        val textWidth = max(0, width - textView.compoundPaddingLeft - textView.compoundPaddingRight)
        val suffixWidth = if (TextUtils.isEmpty(suffix))
            0f
        else
            StaticLayout(suffix, 0, suffix.length, textView.paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineWidth(0)

        val layout = StaticLayout(text, 0, text.length, textView.paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        // For example, with 5 layout lines and maxLines 3, lastLine is 3 and start is the offset
        // of the third line. The end offset then scans forward to the next newline or the end of
        // the text, so the last line takes in the rest of that paragraph.
        val lastLine = min(layout.lineCount, maxLines)
        val start = layout.getLineStart(lastLine - 1)
        var end = start
        while (end >= 0 && end < text.length && text[end] != '\n')
            ++end

        // When the text already fits and is not expanded, it is returned unchanged and gets no
        // suffix.
        if (maxLines >= layout.lineCount && !expanded)
            return text
        if (suffixOnly)
            return suffix

        val ellipsizedLastLine = TextUtils.ellipsize(text.subSequence(start, end), textView.paint, textWidth - suffixWidth, TextUtils.TruncateAt.END)
        // The text counts as cut if the last line got shorter, if lines were dropped, or if
        // expanded is set.
        val ellipsized = ellipsizedLastLine.length < text.length - start || expanded || maxLines < layout.lineCount

        val modifiedText = SpannableStringBuilder()

        modifiedText.append(text.toString(), 0, start)
        if (!TextUtils.isEmpty(ellipsizedLastLine))
            modifiedText.append(ellipsizedLastLine.toString())
        if (text is Spanned) {
            val t = text as Spanned
            val spans = t.getSpans(0, t.length, Any::class.java)
            val l = modifiedText.length
            for (span in spans) {
                val spanStart = t.getSpanStart(span)
                val spanEnd = t.getSpanEnd(span)
                val spanFlags = t.getSpanFlags(span)

                // A span that starts beyond the new length is dropped; any other span is cut off
                // at that length.
                if (spanStart <= l)
                    modifiedText.setSpan(span, spanStart, min(spanEnd, l), spanFlags)
            }
        }
        if (!TextUtils.isEmpty(suffix) && ellipsized)
            modifiedText.append(suffix)

        return modifiedText
    }

}
