/*
 * Wraps the builder's text and spans in a new SpannableString.
 */
package app.ui.util

import android.text.SpannableString
import android.text.SpannableStringBuilder

fun SpannableStringBuilder.toSpannableString(): SpannableString {
    return SpannableString(this)
}
