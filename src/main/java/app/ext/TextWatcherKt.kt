/*
 * Registers a watcher that passes each onTextChanged text to the lambda, and returns that watcher
 * to the caller.
 */
package app.ext

import android.text.TextWatcher
import android.widget.EditText

fun EditText.addTextChangedAction(listener: (CharSequence) -> Unit): TextWatcher {
    return object : EmptyTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            listener(s)
        }
    }.also { addTextChangedListener(it) }
}
